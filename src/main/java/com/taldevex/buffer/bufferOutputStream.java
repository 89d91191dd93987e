package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

// Writes values one after another into a bufferRange.
public class bufferOutputStream
{
    public bufferOutputStream(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Restarts writing at the start of another range.
    public void init(bufferRange range)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Restarts writing at the start of the range.
    public void rewind()
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getBufferRange()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Number of bytes written.
    public int getPosition()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Number of bytes left.
    public int getRemaining()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void skipBytes(int count) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putByte(byte value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putShort(short value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putInt(int value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putLong(long value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putBuffer(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Writes the range with its length in front.
    public void putBufferWithLength(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Writes the range with its length in front, in the form used by index keys.
    public void putBtreeBufferWithLength(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
