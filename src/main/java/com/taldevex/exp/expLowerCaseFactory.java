package com.taldevex.exp;

// Factory of the LOWER function operator.
public class expLowerCaseFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expLowerCase();
    }
}
