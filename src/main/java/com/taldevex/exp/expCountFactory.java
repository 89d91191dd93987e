package com.taldevex.exp;

// Factory of the COUNT function operator.
public class expCountFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expCount();
    }
}
