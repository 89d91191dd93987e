package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;

// NULL value, optionally typed by the data it carries; without a type it is a null VARCHAR
// until a type checker gives it the type its context needs.
public class expNull extends expBase
{
    /**
     * Setting up this null VARCHAR is not expected to fail, so a failure becomes an
     * IllegalStateException.
     */
    public expNull()
    {
        try
        {
            dtString data = new dtString();
            data.setNullBufferRange();
            data.setSQLType(12);
            setData(data);
        }
        catch (dbexcpException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * The data is taken as given, typed or not.
     */
    public expNull(dtInterface data)
    {
        setData(data);
    }

    public String toString()
    {
        return "NULL";
    }
}
