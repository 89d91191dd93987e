package com.taldevex.exp;

// Factory of the CURRENT_SESSION function operator.
public class expCurrentSessionFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Each call returns a new session-value operator; the id passed selects the value.
        return new expCurrentSessionValue(245);
    }
}
