package com.taldevex.exp;

// Factory of the CURRENTDATABASE function operator.
public class expCurrentDatabaseFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        throw new UnsupportedOperationException("gap");
    }
}
