package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Header field of a row: number of fields and update sequence number.
// Stored form (6 bytes, high byte first): short number of stored fields (the header field
// included), int update sequence number.
public class tableRowHeader
{
    // bytes taken by the stored header
    static final int SIZE = 6;

    private bufferRange range;

    private short numberOfFields = 0;

    private int updateSequenceNumber = 0;

    public tableRowHeader(bufferRange range)
    {
        this.range = range;
    }

    // 0 reads the range into the fields, 1 writes the fields into the range.
    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        byte[] data = range.getDataBlock();
        int off = range.getAbsOffset();
        switch (mode)
        {
            case 0:
                // A range shorter than the stored header reads as a row with no fields and
                // sequence number 0, rather than reading past the range.
                if (range.getLength() < SIZE)
                {
                    numberOfFields = 0;
                    updateSequenceNumber = 0;
                    break;
                }
                // The cast keeps counts above 32767 negative: bytes 0x80 0x01 read as -32767.
                numberOfFields = (short) (((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF));
                updateSequenceNumber = ((data[off + 2] & 0xFF) << 24)
                    | ((data[off + 3] & 0xFF) << 16)
                    | ((data[off + 4] & 0xFF) << 8)
                    | (data[off + 5] & 0xFF);
                break;
            case 1:
                // Nothing checks the length here, so the range must hold at least SIZE bytes.
                data[off] = (byte) (numberOfFields >>> 8);
                data[off + 1] = (byte) numberOfFields;
                data[off + 2] = (byte) (updateSequenceNumber >>> 24);
                data[off + 3] = (byte) (updateSequenceNumber >>> 16);
                data[off + 4] = (byte) (updateSequenceNumber >>> 8);
                data[off + 5] = (byte) updateSequenceNumber;
                break;
            // Any other mode leaves both the fields and the range unchanged.
            default:
                break;
        }
    }

    public short getNumberOfFields()
    {
        return numberOfFields;
    }

    public void putNumberOfFields(short numberOfFields)
    {
        this.numberOfFields = numberOfFields;
    }

    public int getUpdateSequenceNumber()
    {
        return updateSequenceNumber;
    }

    public void putUpdateSequenceNumber(int updateSequenceNumber)
    {
        this.updateSequenceNumber = updateSequenceNumber;
    }

    // A new header value for a row with the given number of stored fields.
    static bufferRange makeValue(int numberOfFields, int updateSequenceNumber)
        throws dbexcpException
    {
        // A fresh 6-byte block, so the returned range holds exactly one stored header.
        tableRowHeader h = new tableRowHeader(new bufferRange(new byte[SIZE]));
        // Counts above Short.MAX_VALUE wrap in the cast.
        h.putNumberOfFields((short) numberOfFields);
        h.putUpdateSequenceNumber(updateSequenceNumber);
        h.synchronizeDataBlock(1);
        return h.range;
    }
}
