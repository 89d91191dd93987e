package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// String concatenation (||), registered in the SQL function table under id -506.
public class expConcat extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFunctionID()
    {
        return -506;
    }
}
