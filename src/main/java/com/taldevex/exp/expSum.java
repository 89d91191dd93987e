package com.taldevex.exp;

// SUM aggregate.
public class expSum extends expSumAvg
{
    protected boolean isAverage()
    {
        // False makes generateResult return the plain total with no division by the count.
        return false;
    }

    public int getFunctionID()
    {
        return 186;
    }
}
