package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

// Space statistics of one row page, printed by the cache page statistics.
public class tablePageStatInfo
{
    public tablePageStatInfo(cacheCorePage page) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String toString()
    {
        throw new UnsupportedOperationException("gap");
    }
}
