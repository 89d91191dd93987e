package com.taldevex.lob;

import com.taldevex.dbexcp.dbexcpException;

// Index of a lob: maps positions within the lob to the lob pages holding them.
public class lobIndex
{
    public lobIndex(int indexPageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public lobIndexEntry getEntry(int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
