package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Reads values one after another from a bufferRange, big-endian. Reading past the end of the
 * range throws ArrayIndexOutOfBoundsException.
 */
public class bufferInputStream
{
    private bufferRange range;
    // Next position to read, relative to the start of the range.
    private int position;

    public bufferInputStream(bufferRange range)
    {
        init(range);
    }

    // Restarts reading at the start of another range.
    public void init(bufferRange range)
    {
        this.range = range;
        this.position = 0;
    }

    public bufferRange getBufferRange()
    {
        return range;
    }

    // Number of bytes read.
    public int getPosition()
    {
        return position;
    }

    public void skipBytes(int count)
    {
        // Skipping reads no byte, so the bounds are checked here. A negative count is refused.
        check(count);
        position += count;
    }

    public byte getByte()
    {
        byte value = range.getByte(position);
        position += 1;
        return value;
    }

    public short getShort()
    {
        short value = range.getShort(position);
        position += 2;
        return value;
    }

    // A short written by bufferOutputStream.putVariableShort: one byte for 0 to 127, else two
    // bytes with the high bit of the first one set.
    public short getVariableShort()
    {
        // Masked so a first byte with its high bit set is not negative.
        int first = getByte() & 0xFF;
        if ((first & 0x80) == 0)
            return (short) first;
        int second = getByte() & 0xFF;
        // Example: bytes 0x81 0x2C give (1 << 8) | 44 = 300.
        return (short) (((first & 0x7F) << 8) | second);
    }

    public int getInt()
    {
        int value = range.getInt(position);
        position += 4;
        return value;
    }

    public long getLong()
    {
        long value = range.getLong(position);
        position += 8;
        return value;
    }

    // The next length bytes as a range sharing the bytes of the stream's range.
    public bufferRange getBuffer(int length) throws dbexcpException
    {
        // position moves only after the sub-range is made. If getSubRange throws, the stream stays
        // where it was.
        bufferRange result = range.getSubRange(position, length);
        position += length;
        return result;
    }

    // A range written by bufferOutputStream.putBufferWithLength: a variable short length, then
    // the bytes.
    public bufferRange getBufferWithLength() throws dbexcpException
    {
        int length = getVariableShort();
        return getBuffer(length);
    }

    // A range written by bufferOutputStream.putBtreeBufferWithLength: a variable short holding
    // 0 for a null value or the length plus one, then the bytes.
    public bufferRange getBtreeBufferWithLength() throws dbexcpException
    {
        int prefix = getVariableShort();
        // Prefix 0 is a null value. An empty value has prefix 1, so the two stay apart.
        if (prefix == 0)
            return bufferRange.getNullBufferRange();
        // Example: prefix 5 is followed by 4 bytes.
        return getBuffer(prefix - 1);
    }

    // Number of bytes not yet read.
    public int getRemaining()
    {
        return range.getLength() - position;
    }

    private void check(int count)
    {
        if (count < 0 || position + count > range.getLength())
            throw new ArrayIndexOutOfBoundsException(
                "position " + position + " count " + count + " length " + range.getLength());
    }
}
