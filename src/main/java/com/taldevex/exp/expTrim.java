package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// TRIM function; the mode is the BOTH, LEADING or TRAILING token type.
public class expTrim extends expSQLFunction
{
    private int mode;

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFunctionID()
    {
        return 198;
    }
}
