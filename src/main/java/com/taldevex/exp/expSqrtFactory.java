package com.taldevex.exp;

// Factory of the SQRT function operator.
public class expSqrtFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expSqrt();
    }
}
