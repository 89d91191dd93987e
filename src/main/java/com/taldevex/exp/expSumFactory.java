package com.taldevex.exp;

// Factory of the SUM function operator.
public class expSumFactory implements expISQLFunctionFactory
{
    /**
     * Returns a new expSum per call, so accumulator state is never shared.
     */
    public expSQLFunctionOperator getFunctionHandler()
    {
        return new expSum();
    }
}
