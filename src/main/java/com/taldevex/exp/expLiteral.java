package com.taldevex.exp;

import com.taldevex.dt.dtInterface;

// Literal value.
public class expLiteral extends expBase
{
    public expLiteral()
    {
    }

    public expLiteral(dtInterface data)
    {
        setData(data);
    }
}
