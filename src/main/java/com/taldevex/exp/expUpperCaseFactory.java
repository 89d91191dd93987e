package com.taldevex.exp;

// Factory of the UPPER function operator.
public class expUpperCaseFactory implements expISQLFunctionFactory
{
    /**
     * Each call returns a new operator, so no operator state is shared between uses.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expUpperCase();
    }
}
