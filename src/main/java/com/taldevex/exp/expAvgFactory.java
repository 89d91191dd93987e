package com.taldevex.exp;

// Factory of the AVG function operator.
public class expAvgFactory implements expISQLFunctionFactory
{
    public expSQLFunctionOperator getFunctionHandler()
    {
        // Returns a new AVG operator on each call, since an aggregate keeps per-node state.
        return new expAvg();
    }
}
