package com.taldevex.exp;

// Factory of the POSITION function operator.
public class expPositionFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expPosition();
    }
}
