package com.taldevex.table;

import com.taldevex.buffer.bufferRange;

// Pointer to a row: row header page id and row number, kept as a range.
// Stored form (6 bytes, high byte first): int row header page id, short row number.
public class tableRowPointer extends bufferRange
{
    // bytes taken by the stored pointer
    private static final int STORAGE_SIZE = 6;

    private int pageId;
    private int rowNumber;

    public tableRowPointer(int pageId, int rowNumber)
    {
        // Each pointer gets a fresh 6-byte block for its stored form.
        super(new byte[STORAGE_SIZE]);
        this.pageId = pageId;
        this.rowNumber = rowNumber;
        byte[] data = getDataBlock();
        data[0] = (byte) (pageId >>> 24);
        data[1] = (byte) (pageId >>> 16);
        data[2] = (byte) (pageId >>> 8);
        data[3] = (byte) pageId;
        // Only the low 16 bits of the row number are kept: 70000 reads back as 4464.
        data[4] = (byte) (rowNumber >>> 8);
        data[5] = (byte) rowNumber;
    }

    public tableRowPointer(bufferRange range)
    {
        // The first 6 bytes at the range offset are read, so the range must hold them.
        this(readPageId(range), readRowNumber(range));
    }

    private static int readPageId(bufferRange range)
    {
        byte[] data = range.getDataBlock();
        int off = range.getAbsOffset();
        // High byte first: bytes 00 00 01 00 give page id 256.
        return ((data[off] & 0xFF) << 24) | ((data[off + 1] & 0xFF) << 16)
            | ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
    }

    private static int readRowNumber(bufferRange range)
    {
        byte[] data = range.getDataBlock();
        int off = range.getAbsOffset();
        // the row number is a short, so it is sign extended
        return (short) (((data[off + 4] & 0xFF) << 8) | (data[off + 5] & 0xFF));
    }

    public int getPageId()
    {
        return pageId;
    }

    public int getRowNumber()
    {
        return rowNumber;
    }

    /**
     * The pointer is its own stored form.
     */
    public bufferRange getBuffer()
    {
        return this;
    }

    public int getStorageSize()
    {
        return STORAGE_SIZE;
    }

    public String toString()
    {
        return "(" + pageId + "," + rowNumber + ")";
    }
}
