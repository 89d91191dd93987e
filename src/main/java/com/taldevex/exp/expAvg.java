package com.taldevex.exp;

// AVG aggregate.
public class expAvg extends expSumAvg
{
    protected boolean isAverage()
    {
        // True selects the averaging behaviour of expSumAvg.
        return true;
    }

    public int getFunctionID()
    {
        return 14;
    }
}
