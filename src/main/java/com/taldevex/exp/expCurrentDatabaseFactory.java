package com.taldevex.exp;

// Factory of the CURRENTDATABASE function operator.
public class expCurrentDatabaseFactory implements expISQLFunctionFactory
{
    /**
     * Each call returns a new session-value operator; the id passed selects the value.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expCurrentSessionValue(243);
    }
}
