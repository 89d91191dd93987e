package com.taldevex.exp;

// Factory of the LOCATE function operator.
public class expLocateFactory implements expISQLFunctionFactory
{
    /**
     * Builds a new operator on every call.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expLocate();
    }
}
