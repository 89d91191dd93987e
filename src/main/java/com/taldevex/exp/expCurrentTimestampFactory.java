package com.taldevex.exp;

// Factory of the CURRENT_TIMESTAMP (and SYSTIMESTAMP) function operator.
public class expCurrentTimestampFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // A new operator per call, carrying the id that getFunctionID reports.
        return new expCurrentTimestamp(48);
    }
}
