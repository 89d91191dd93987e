package com.taldevex.exp;

// Factory of the UPPER function operator.
public class expUpperCaseFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        throw new UnsupportedOperationException("gap");
    }
}
