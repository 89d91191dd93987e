package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Header field of a row: number of fields and update sequence number.
public class tableRowHeader
{
    private bufferRange range;

    public tableRowHeader(bufferRange range)
    {
        this.range = range;
    }

    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getNumberOfFields()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putNumberOfFields(short numberOfFields)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getUpdateSequenceNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putUpdateSequenceNumber(int updateSequenceNumber)
    {
        throw new UnsupportedOperationException("gap");
    }
}
