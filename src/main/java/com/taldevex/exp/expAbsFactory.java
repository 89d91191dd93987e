package com.taldevex.exp;

// Factory of the ABS function operator.
public class expAbsFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Returns a new operator on each call, so no two expressions share one.
        return new expAbs();
    }
}
