package com.taldevex.util;

// Growable array of bytes.
public class utilByteBuffer
{
    public utilByteBuffer()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Appends the low byte of the value.
    public void append(int b)
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte[] getBytes()
    {
        throw new UnsupportedOperationException("gap");
    }
}
