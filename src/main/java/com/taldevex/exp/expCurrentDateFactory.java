package com.taldevex.exp;

// Factory of the CURRENT_DATE (and SYSDATE) function operator.
public class expCurrentDateFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Each call returns a new operator built with this id.
        return new expCurrentDate(45);
    }
}
