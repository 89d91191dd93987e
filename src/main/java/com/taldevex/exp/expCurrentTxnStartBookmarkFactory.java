package com.taldevex.exp;

// Factory of the CURRENT_LSN function operator.
public class expCurrentTxnStartBookmarkFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new session value operator with this id on every call.
        return new expCurrentSessionValue(264);
    }
}
