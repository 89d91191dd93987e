package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

// Reads values one after another from a bufferRange.
public class bufferInputStream
{
    public bufferInputStream(bufferRange range)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Restarts reading at the start of another range.
    public void init(bufferRange range)
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getByte()
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getShort()
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getVariableShort()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getInt()
    {
        throw new UnsupportedOperationException("gap");
    }

    // The next length bytes as a range.
    public bufferRange getBuffer(int length) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // A range written with its length in front.
    public bufferRange getBufferWithLength() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Number of bytes not yet read.
    public int getRemaining()
    {
        throw new UnsupportedOperationException("gap");
    }
}
