package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// The offset table of a btree page: one key-area offset per key, in key order.
public class btreeOffsets
{
    public btreeOffsets(bufferRange range, int headerSize, int numberOfKeys) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLength()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int sizeOfEntry()
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getOffset(int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void insertOffset(int position, int offset) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void removeOffset(int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void put() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
