package com.taldevex.exp;

// Factory of the CURRENT_USER function operator.
public class expCurrentUserFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        throw new UnsupportedOperationException("gap");
    }
}
