package com.taldevex.exp;

// Factory of the MOD function operator.
public class expModFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expMod();
    }
}
