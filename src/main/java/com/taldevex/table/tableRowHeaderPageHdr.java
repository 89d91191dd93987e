package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Header of a row header page: row counts and the chain of extent pages.
// Stored form (12 bytes, high byte first, right after the page links):
//   short number of rows, short last row number,
//   int first extent page id, int last extent page id (0 when the group has no extent page).
public class tableRowHeaderPageHdr
{
    /**
     * Two shorts and two ints: 2 + 2 + 4 + 4 = 12.
     */
    private static final int SIZE = 12;

    private bufferRange range;

    private short numberOfRows = 0;
    private short lastRowNumber = 0;
    private int firstExtentPageId = 0;
    private int lastExtentPageId = 0;

    public tableRowHeaderPageHdr(bufferRange range)
    {
        this.range = range;
    }

    public static int sizeOf()
    {
        return SIZE;
    }

    // An empty group: no rows and no extent pages.
    public void initialize() throws dbexcpException
    {
        numberOfRows = 0;
        lastRowNumber = 0;
        firstExtentPageId = 0;
        lastExtentPageId = 0;
        // Written at once, so the page bytes match the cleared fields.
        synchronizeDataBlock(1);
    }

    // 0 reads the range into the fields, 1 writes the fields into the range, 2 clears them.
    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        byte[] data = range.getDataBlock();
        int off = range.getAbsOffset();
        switch (mode)
        {
            case 0:
                // Row counts are shorts: stored values above 32767 read back negative.
                numberOfRows = (short) (((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF));
                lastRowNumber = (short) (((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF));
                firstExtentPageId = getInt(data, off + 4);
                lastExtentPageId = getInt(data, off + 8);
                break;
            case 1:
                // Nothing checks the length: the range must hold all SIZE bytes.
                data[off] = (byte) (numberOfRows >>> 8);
                data[off + 1] = (byte) numberOfRows;
                data[off + 2] = (byte) (lastRowNumber >>> 8);
                data[off + 3] = (byte) lastRowNumber;
                putInt(data, off + 4, firstExtentPageId);
                putInt(data, off + 8, lastExtentPageId);
                break;
            // Only the fields are cleared; the page bytes keep the old values until mode 1 writes.
            case 2:
                numberOfRows = 0;
                lastRowNumber = 0;
                firstExtentPageId = 0;
                lastExtentPageId = 0;
                break;
            default:
                break;
        }
    }

    public short getNumberOfRows()
    {
        return numberOfRows;
    }

    public void putNumberOfRows(short numberOfRows)
    {
        this.numberOfRows = numberOfRows;
    }

    public short getLastRowNumber()
    {
        return lastRowNumber;
    }

    public void putLastRowNumber(short rowNumber)
    {
        this.lastRowNumber = rowNumber;
    }

    public int getFirstExtentPageId()
    {
        return firstExtentPageId;
    }

    public void putFirstExtentPageId(int pageId)
    {
        this.firstExtentPageId = pageId;
    }

    public int getLastExtentPageId()
    {
        return lastExtentPageId;
    }

    public void putLastExtentPageId(int pageId)
    {
        this.lastExtentPageId = pageId;
    }

    public String toString()
    {
        return "rows: " + numberOfRows + " last row: " + lastRowNumber
            + " extents: " + firstExtentPageId + "-" + lastExtentPageId;
    }

    /**
     * High byte first: bytes 00 00 01 02 give 258.
     */
    static int getInt(byte[] data, int off)
    {
        return ((data[off] & 0xFF) << 24) | ((data[off + 1] & 0xFF) << 16)
            | ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
    }

    /**
     * The reverse of getInt: 258 is stored as 00 00 01 02.
     */
    static void putInt(byte[] data, int off, int value)
    {
        data[off] = (byte) (value >>> 24);
        data[off + 1] = (byte) (value >>> 16);
        data[off + 2] = (byte) (value >>> 8);
        data[off + 3] = (byte) value;
    }
}
