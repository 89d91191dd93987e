package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Header of a btree page: key count, page flags and control page id.
public class btreePageHdr
{
    private bufferRange range;

    public btreePageHdr(bufferRange range)
    {
        this.range = range;
    }

    public int sizeOf()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void initialize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void replaceBufferRange(btreePageHdr source)
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getNumberOfKeys()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putNumberOfKeys(short numberOfKeys)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getLeafPageFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLeafPageFlag(boolean flag)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getRootPageFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putRootPageFlag(boolean flag)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getEndPageFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putEndPageFlag(boolean flag)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getIncludeDataFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putIncludeDataFlag(boolean flag)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getTreeModFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putTreeModFlag(boolean flag)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getControlPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putControlPageId(int controlPageId)
    {
        throw new UnsupportedOperationException("gap");
    }
}
