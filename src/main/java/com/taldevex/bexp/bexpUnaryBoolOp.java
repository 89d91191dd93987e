package com.taldevex.bexp;

// Boolean operator with a single operand.
public abstract class bexpUnaryBoolOp extends bexpPredicate
{
    public int getNumberOfOperands()
    {
        // Operand loops, such as the type checker's, visit only operand 0.
        return 1;
    }
}
