package com.taldevex.exp;

// Factory of the EXTRACT function operator.
public class expExtractDatetimeFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call; the factory keeps no state.
        return new expExtractDatetime();
    }
}
