package com.taldevex.exp;

// Factory of the concatenation function operator.
public class expConcatFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expConcat();
    }
}
