package com.taldevex.exp;

// MIN aggregate.
public class expMin extends expMinMax
{
    /**
     * True makes the shared code keep the smaller value; on equal values the first one seen stays.
     */
    protected boolean keepsSmaller()
    {
        return true;
    }

    public int getFunctionID()
    {
        return 118;
    }
}
