package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// The row field of a lob stored on pages: first and last page, length and index page.
public class lobField
{
    private bufferRange range;

    public lobField(bufferRange range)
    {
        this.range = range;
    }

    public static int sizeOf()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFirstPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putFirstPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLastPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLastPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLength()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLength(int length)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getIndexPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putIndexPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }
}
