package com.taldevex.exp;

// Factory of the MIN function operator.
public class expMinFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expMin();
    }
}
