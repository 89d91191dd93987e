package com.taldevex.exp;

// Factory of the CURRENT_SCHEMA function operator.
public class expCurrentSchemaFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Each call returns a new session-value operator; the id passed selects the value.
        return new expCurrentSessionValue(244);
    }
}
