package com.taldevex.exp;

// Creates the operator that handles one built-in SQL function.
public interface expISQLFunctionFactory
{
    /**
     * Each factory shown returns a new operator on every call.
     */
    expSQLFunctionOperator getFunctionHandler();
}
