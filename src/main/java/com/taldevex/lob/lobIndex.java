package com.taldevex.lob;

import com.taldevex.dbexcp.dbexcpException;

// Index of a lob: maps positions within the lob to the lob pages holding them. lobAccess.createLob
// writes no index pages (the index page id it stores is always 0), so a lob has no entries and a
// skip is read by walking the page chain; only lobInputStream.seekToLobPosition, which nothing
// calls, reads an index.
public class lobIndex
{
    /**
     * The index page id is not read. Every lookup returns null, so positions are found by walking
     * the page chain.
     */
    public lobIndex(int indexPageId) throws dbexcpException
    {
    }

    // The entry of the page holding the position; null when the index has none.
    public lobIndexEntry getEntry(int position) throws dbexcpException
    {
        return null;
    }

    // No index page is latched.
    public void releaseResources() throws dbexcpException
    {
    }
}
