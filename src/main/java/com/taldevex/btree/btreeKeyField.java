package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;

// Range over one stored key inside the key area of a btree page.
public class btreeKeyField extends bufferRange
{
    private byte[] keyBlock;
    private int keyStart;
    private int recordLength;

    public btreeKeyField()
    {
        super();
    }

    btreeKeyField(byte[] buffer, int offset, int length)
    {
        super(buffer, offset, length);
        // The key record position is kept apart from the range, so readKey can repoint a field
        // with setPosition alone.
        setPosition(buffer, offset, length);
    }

    // Points the field at the stored key record starting at start.
    void setPosition(byte[] block, int start, int recordLength)
    {
        this.keyBlock = block;
        this.keyStart = start;
        this.recordLength = recordLength;
    }

    byte[] getKeyBlock()
    {
        return keyBlock;
    }

    int getKeyStart()
    {
        return keyStart;
    }

    int getRecordLength()
    {
        return recordLength;
    }

    // Bytes of the record a key image may use: all but the trailer.
    int getImageCapacity()
    {
        // For example, a 10-byte record leaves 8 bytes for the image and its pad.
        return recordLength - btreeKeyArea.TRAILER_SIZE;
    }
}
