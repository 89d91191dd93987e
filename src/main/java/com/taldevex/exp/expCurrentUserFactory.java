package com.taldevex.exp;

// Factory of the CURRENT_USER function operator.
public class expCurrentUserFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new session value operator with this id on every call.
        return new expCurrentSessionValue(49);
    }
}
