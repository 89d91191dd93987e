package com.taldevex.exp;

// Factory of the SUBSTRING function operator.
public class expSubstringFactory implements expISQLFunctionFactory
{
    /**
     * Each call returns a new operator, so no operator state is shared between uses.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expSubstring();
    }
}
