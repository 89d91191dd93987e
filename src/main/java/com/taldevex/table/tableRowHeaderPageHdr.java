package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Header of a row header page: row counts and the chain of extent pages.
public class tableRowHeaderPageHdr
{
    private bufferRange range;

    public tableRowHeaderPageHdr(bufferRange range)
    {
        this.range = range;
    }

    public static int sizeOf()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void initialize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getNumberOfRows()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putNumberOfRows(short numberOfRows)
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getLastRowNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLastRowNumber(short rowNumber)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFirstExtentPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putFirstExtentPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLastExtentPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLastExtentPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }
}
