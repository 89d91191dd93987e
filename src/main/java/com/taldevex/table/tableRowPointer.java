package com.taldevex.table;

import com.taldevex.buffer.bufferRange;

// Pointer to a row: row header page id and row number, kept as a range.
public class tableRowPointer extends bufferRange
{
    public tableRowPointer(int pageId, int rowNumber)
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableRowPointer(bufferRange range)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRowNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getBuffer()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getStorageSize()
    {
        throw new UnsupportedOperationException("gap");
    }
}
