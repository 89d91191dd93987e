package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// COUNT aggregate; COUNT(*) is marked by setAll.
public class expCount extends expAggFunction
{
    private boolean all = false;

    public void setAll()
    {
        all = true;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFunctionID()
    {
        return 40;
    }
}
