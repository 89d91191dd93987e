package com.taldevex.exp;

// Factory of the LENGTH function operator.
public class expLengthFactory implements expISQLFunctionFactory
{
    /**
     * Builds a new operator on every call.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expLength();
    }
}
