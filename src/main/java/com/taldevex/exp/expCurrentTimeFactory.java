package com.taldevex.exp;

// Factory of the CURRENT_TIME (and SYSTIME) function operator.
public class expCurrentTimeFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call; the factory keeps no state.
        return new expCurrentTime(47);
    }
}
