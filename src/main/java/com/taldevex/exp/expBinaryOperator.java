package com.taldevex.exp;

// Operator with exactly two operands.
public abstract class expBinaryOperator extends expOperator
{
    public int getNumberOfOperands()
    {
        return 2;
    }
}
