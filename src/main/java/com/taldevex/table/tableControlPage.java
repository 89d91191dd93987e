package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

// Control page of a table: row and page counts, page chains, seed ranges and schema.
public class tableControlPage extends dpageDataPage
{
    public tableControlPage(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }

    public int getFirstExtendPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRowHeaderPageId(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableRowExtentPage allocateExtentPage() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void markPageFull(tableRowHeaderPage page, boolean log) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void adjustRowCount(int delta) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void adjustPageCount(int delta) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void syncCounts() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putExtentPageChain(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLobPageChain(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addSeedRange(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void dropSeedRange(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateSchema(bufferRange schema) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void restoreSchema(bufferRange schema) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
