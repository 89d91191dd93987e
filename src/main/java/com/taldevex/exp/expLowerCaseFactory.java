package com.taldevex.exp;

// Factory of the LOWER function operator.
public class expLowerCaseFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        throw new UnsupportedOperationException("gap");
    }
}
