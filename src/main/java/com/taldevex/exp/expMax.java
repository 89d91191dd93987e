package com.taldevex.exp;

// MAX aggregate.
public class expMax extends expMinMax
{
    /**
     * False makes the shared code keep the larger value; on equal values the first one seen stays.
     */
    protected boolean keepsSmaller()
    {
        return false;
    }

    public int getFunctionID()
    {
        return 117;
    }
}
