package com.taldevex.lob;

import com.taldevex.dbexcp.dbexcpException;

// Index of a lob: maps positions within the lob to the lob pages holding them.
// Only lobInputStream.seekToLobPosition reads one, and nothing calls it: lobAccess.createLob
// writes no index (the index page id it stores is always 0), and a skip is read by walking
// the page chain.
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
