package com.taldevex.exp;

// Factory of the MAX function operator.
public class expMaxFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Builds a new operator on every call.
        return new expMax();
    }
}
