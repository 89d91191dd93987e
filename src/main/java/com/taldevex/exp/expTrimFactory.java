package com.taldevex.exp;

// Factory of the TRIM function operator.
public class expTrimFactory implements expISQLFunctionFactory
{
    /**
     * Each call returns a new expTrim, so the mode set on one is never seen by another.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expTrim();
    }
}
