package com.taldevex.exp;

// Factory of the SQRT function operator.
public class expSqrtFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        throw new UnsupportedOperationException("gap");
    }
}
