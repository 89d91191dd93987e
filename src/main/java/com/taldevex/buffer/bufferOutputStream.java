package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Writes values one after another into a bufferRange, big-endian. Writing past the end of the
 * range throws dbexcpException 25033 and writes nothing.
 */
public class bufferOutputStream
{
    private bufferRange range;
    // Next position to write, relative to the start of the range.
    private int position;

    public bufferOutputStream(bufferRange range) throws dbexcpException
    {
        init(range);
    }

    // Restarts writing at the start of another range.
    public void init(bufferRange range)
    {
        this.range = range;
        this.position = 0;
    }

    // Restarts writing at the start of the range.
    public void rewind()
    {
        // Bytes already written stay in the range until they are overwritten.
        position = 0;
    }

    public bufferRange getBufferRange()
    {
        return range;
    }

    // Number of bytes written.
    public int getPosition()
    {
        return position;
    }

    // Number of bytes left.
    public int getRemaining()
    {
        return range.getLength() - position;
    }

    public void skipBytes(int count) throws dbexcpException
    {
        reserve(count);
        position += count;
    }

    public void putByte(byte value) throws dbexcpException
    {
        reserve(1);
        range.putByte(position, value);
        position += 1;
    }

    public void putShort(short value) throws dbexcpException
    {
        reserve(2);
        range.putShort(position, value);
        position += 2;
    }

    // Writes 0 to 127 in one byte, and larger values up to 32767 in two bytes with the high bit
    // of the first one set (see bufferRange.sizeofVariableShort).
    public void putVariableShort(int value) throws dbexcpException
    {
        // Thrown before anything is written. Values outside 0..0x7FFF do not fit the 15 bits of
        // the two-byte form.
        if (value < 0 || value > 0x7FFF)
            throw new dbexcpException(25033, "variable short out of range: " + value);
        // A one-byte value keeps its high bit clear, which is how the reader tells the forms
        // apart.
        if (value < 0x80)
        {
            putByte((byte) value);
            return;
        }
        // Both bytes are reserved first, so an overflow writes neither.
        reserve(2);
        // Example: 300 is written as 0x81 0x2C.
        range.putByte(position, (byte) (0x80 | (value >> 8)));
        range.putByte(position + 1, (byte) value);
        position += 2;
    }

    public void putInt(int value) throws dbexcpException
    {
        reserve(4);
        range.putInt(position, value);
        position += 4;
    }

    public void putLong(long value) throws dbexcpException
    {
        reserve(8);
        range.putLong(position, value);
        position += 8;
    }

    public void putBytes(byte[] bytes, int from, int count) throws dbexcpException
    {
        reserve(count);
        range.putBytes(position, bytes, from, count);
        position += count;
    }

    // Copies the bytes of the range.
    public void putBuffer(bufferRange source) throws dbexcpException
    {
        reserve(source.getLength());
        range.putBuffer(position, source);
        position += source.getLength();
    }

    // Writes the length as a variable short, then the bytes; read back by
    // bufferInputStream.getBufferWithLength. Size: length + sizeofVariableShort(length).
    public void putBufferWithLength(bufferRange source) throws dbexcpException
    {
        int length = source.getLength();
        // The whole size is reserved before the length goes out, so an overflow leaves no length
        // without its bytes. Example: 200 bytes take 2 + 200 = 202.
        reserve(bufferRange.sizeofVariableShort(length) + length);
        putVariableShort(length);
        putBuffer(source);
    }

    // Writes 0 for a null range, else the length plus one as a variable short and then the
    // bytes; read back by bufferInputStream.getBtreeBufferWithLength. Size: length +
    // sizeofVariableShort(length + 1).
    public void putBtreeBufferWithLength(bufferRange source) throws dbexcpException
    {
        if (source.isNull())
        {
            // A null value is one zero byte. An empty value writes 1.
            putVariableShort(0);
            return;
        }
        int length = source.getLength();
        reserve(bufferRange.sizeofVariableShort(length + 1) + length);
        // length + 1 must fit the variable short, so a value holds at most 32766 bytes.
        putVariableShort(length + 1);
        putBuffer(source);
    }

    private void reserve(int count) throws dbexcpException
    {
        // Checked before any write, so a failed call leaves the range and the position unchanged.
        if (count < 0 || position + count > range.getLength())
            throw new dbexcpException(25033,
                "buffer overflow: position " + position + " count " + count
                + " length " + range.getLength());
    }
}
