package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// The row field of a lob stored on pages: first and last page, length and index page.
// Stored form (16 bytes, high byte first): int first page id, int last page id, int length in
// bytes, int index page id (0 for none).
public class lobField
{
    /**
     * Four ints of 4 bytes each, at offsets 0, 4, 8 and 12.
     */
    private static final int SIZE = 16;

    private bufferRange range;

    private int firstPageId = 0;
    private int lastPageId = 0;
    private int length = 0;
    private int indexPageId = 0;

    /**
     * The range is only kept; the getters return 0 until synchronizeDataBlock(0) reads it.
     */
    public lobField(bufferRange range)
    {
        this.range = range;
    }

    public static int sizeOf()
    {
        return SIZE;
    }

    // 0 reads the range into the fields, 1 writes the fields into the range, 2 clears them.
    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        // Mode 2 clears only the fields, and the range keeps its bytes until mode 1 writes them.
        // Any other mode does nothing.
        switch (mode)
        {
            case 0:
                firstPageId = range.getInt(0);
                lastPageId = range.getInt(4);
                length = range.getInt(8);
                indexPageId = range.getInt(12);
                break;
            case 1:
                range.putInt(0, firstPageId);
                range.putInt(4, lastPageId);
                range.putInt(8, length);
                range.putInt(12, indexPageId);
                break;
            case 2:
                firstPageId = 0;
                lastPageId = 0;
                length = 0;
                indexPageId = 0;
                break;
            default:
                break;
        }
    }

    public int getFirstPageId()
    {
        return firstPageId;
    }

    public void putFirstPageId(int pageId)
    {
        firstPageId = pageId;
    }

    public int getLastPageId()
    {
        return lastPageId;
    }

    public void putLastPageId(int pageId)
    {
        lastPageId = pageId;
    }

    public int getLength()
    {
        return length;
    }

    public void putLength(int length)
    {
        this.length = length;
    }

    public int getIndexPageId()
    {
        return indexPageId;
    }

    public void putIndexPageId(int pageId)
    {
        indexPageId = pageId;
    }
}
