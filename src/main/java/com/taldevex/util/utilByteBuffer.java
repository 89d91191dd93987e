package com.taldevex.util;

// Growable array of bytes.
public class utilByteBuffer
{
    private byte[] bytes;
    private int count;

    public utilByteBuffer()
    {
        // The array starts at 32 bytes.
        bytes = new byte[32];
        count = 0;
    }

    // Appends the low byte of the value.
    public void append(int b)
    {
        if (count == bytes.length)
        {
            // Capacity doubles (32, 64, 128, ...), so appending costs constant time on average.
            byte[] larger = new byte[bytes.length * 2];
            System.arraycopy(bytes, 0, larger, 0, count);
            bytes = larger;
        }
        // Bits above the low byte are dropped; append(0x1FF) stores 0xFF.
        bytes[count++] = (byte) b;
    }

    // Number of bytes appended.
    public int length()
    {
        return count;
    }

    // A new array holding exactly the bytes appended.
    public byte[] getBytes()
    {
        byte[] result = new byte[count];
        System.arraycopy(bytes, 0, result, 0, count);
        return result;
    }
}
