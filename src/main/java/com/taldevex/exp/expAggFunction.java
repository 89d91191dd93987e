package com.taldevex.exp;

// Aggregate function (COUNT, MIN, MAX, SUM, AVG).
public abstract class expAggFunction extends expSQLFunction
{
    private boolean distinct = false;

    public void setDistinct()
    {
        distinct = true;
    }
}
