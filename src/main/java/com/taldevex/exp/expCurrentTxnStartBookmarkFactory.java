package com.taldevex.exp;

// Factory of the CURRENT_LSN function operator.
public class expCurrentTxnStartBookmarkFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        throw new UnsupportedOperationException("gap");
    }
}
