package com.taldevex.buffer;

import java.text.Collator;

import com.taldevex.dbexcp.dbexcpException;

// A range of bytes (offset and length) within a byte array, with flags describing its contents.
public class bufferRange
{
    private static final bufferRange nullBufferRange = new bufferRange(new byte[0], 0, 0, true);

    private byte[] dataBlock;
    private int offset;
    private int length;
    private boolean isNull;
    private boolean indirect;
    private boolean complimented;
    private boolean charBuf;
    private Collator collator;

    // An empty range.
    public bufferRange()
    {
        this(new byte[0], 0, 0);
    }

    // The whole array.
    public bufferRange(byte[] data)
    {
        this(data, 0, data.length);
    }

    // From offset to the end of the array.
    public bufferRange(byte[] data, int offset)
    {
        this(data, offset, data.length - offset);
    }

    public bufferRange(byte[] data, int offset, int length)
    {
        this.dataBlock = data;
        this.offset = offset;
        this.length = length;
    }

    private bufferRange(byte[] data, int offset, int length, boolean isNull)
    {
        this(data, offset, length);
        this.isNull = isNull;
    }

    // A range holding the encoded characters of the string.
    public bufferRange(String s)
    {
        throw new UnsupportedOperationException("gap");
    }

    // The shared range standing for a null value.
    public static bufferRange getNullBufferRange()
    {
        return nullBufferRange;
    }

    public byte[] getDataBlock()
    {
        return dataBlock;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public boolean isNull()
    {
        return isNull;
    }

    public void setNull(boolean isNull)
    {
        this.isNull = isNull;
    }

    public boolean isIndirect()
    {
        return indirect;
    }

    public void setIndirect(boolean indirect)
    {
        this.indirect = indirect;
    }

    public void setComplimented(boolean complimented)
    {
        this.complimented = complimented;
    }

    public void setCharBufFlag(boolean charBuf)
    {
        this.charBuf = charBuf;
    }

    public Collator getCollator()
    {
        return collator;
    }

    public void setCollator(Collator collator)
    {
        this.collator = collator;
    }

    public int getAbsOffset()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isPagePointer()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void seekRelative(int count) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getByte(int position)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putByte(int position, byte value)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putBuffer(int position, bufferRange source)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void zeroRange()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int compareTo(bufferRange other) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean equals(Object other)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int hashCode()
    {
        throw new UnsupportedOperationException("gap");
    }

    public String convertToString() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // A new range of the factory's kind over the same bytes.
    public bufferRange duplicate(bufferIRangeFactory factory) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange makeCopy() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange makeCopyAndCompliment(int mode) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String padStringWithWhiteSpace(String s, int count)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Number of bytes taken by the variable-length encoding of a short value.
    public static int sizeofVariableShort(int value)
    {
        throw new UnsupportedOperationException("gap");
    }
}
