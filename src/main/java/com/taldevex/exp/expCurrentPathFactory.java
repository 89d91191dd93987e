package com.taldevex.exp;

// Factory of the CURRENT_PATH function operator.
public class expCurrentPathFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Each call returns a new session-value operator; the id passed selects the value.
        return new expCurrentSessionValue(46);
    }
}
