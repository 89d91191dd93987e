package com.taldevex.btree;

import com.taldevex.buffer.bufferFieldArea;
import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.dbexcp.dbexcpException;

// The key area of a btree page: the stored keys, addressed by their offsets.
public class btreeKeyArea extends bufferFieldArea
{
    public btreeKeyArea(byte[] buffer, int offset, int length) throws dbexcpException
    {
        super(buffer, offset, length);
    }

    protected bufferIRangeFactory getFieldFactory()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void initialize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFreeSpaceAvailableBtree() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int putKey(btreeKey key) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKeyField getKey(short offset) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void freeKey(short offset) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey locateKey(short offset, boolean includeData, boolean hasPageId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void readKey(short offset, boolean includeData, boolean hasPageId, btreeKey key, btreeKeyField field)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getKeyStorageSize(short offset) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void checkKey(short offset, int storageSize) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
