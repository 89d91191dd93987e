package com.taldevex.exp;

import com.taldevex.dt.dtInterface;

// NULL value, optionally typed by the data it carries.
public class expNull extends expBase
{
    public expNull()
    {
    }

    public expNull(dtInterface data)
    {
        setData(data);
    }
}
