package com.taldevex.exp;

import com.taldevex.dt.dtInterface;

// Literal value; its data is the value and never changes.
public class expLiteral extends expBase
{
    /**
     * Leaves the data unset, so toString gives an empty string.
     */
    public expLiteral()
    {
    }

    public expLiteral(dtInterface data)
    {
        setData(data);
    }

    public String toString()
    {
        dtInterface data = getData();
        return (data == null) ? "" : String.valueOf(data.toString());
    }
}
