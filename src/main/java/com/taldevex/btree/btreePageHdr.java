package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Header of a btree page: key count, page flags and control page id.
//
// Layout at the start of the page's usable range, big-endian, read and written in place:
//   short number of keys
//   byte  flags: FLAG_LEAF, FLAG_ROOT, FLAG_END, FLAG_INCLUDE_DATA, FLAG_TREE_MOD
//   byte  unused
//   int   control page id
public class btreePageHdr
{
    /**
     * Header size is the 2 + 1 + 1 + 4 bytes of the fields below.
     */
    private static final int HEADER_SIZE = 8;
    private static final int NUMBER_OF_KEYS = 0;
    private static final int FLAGS = 2;
    private static final int CONTROL_PAGE_ID = 4;

    private static final int FLAG_LEAF = 0x01;
    private static final int FLAG_ROOT = 0x02;
    private static final int FLAG_END = 0x04;
    private static final int FLAG_INCLUDE_DATA = 0x08;
    private static final int FLAG_TREE_MOD = 0x10;

    private bufferRange range;

    public btreePageHdr(bufferRange range)
    {
        this.range = range;
    }

    public int sizeOf()
    {
        return HEADER_SIZE;
    }

    // A header of an empty page with no flags set.
    public void initialize()
    {
        byte[] b = range.getDataBlock();
        int off = range.getAbsOffset();
        // Zeroing sets the key count and control page id to 0 and clears every flag.
        for (int i = 0; i < HEADER_SIZE; i++)
            b[off + i] = 0;
    }

    // The fields live in the page bytes, so there is nothing to read or write here.
    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
    }

    /**
     * After this, both headers read and write the same page bytes.
     */
    public void replaceBufferRange(btreePageHdr source)
    {
        range = source.range;
    }

    public short getNumberOfKeys()
    {
        return btreeKey.getShortAt(range.getDataBlock(), range.getAbsOffset() + NUMBER_OF_KEYS);
    }

    public void putNumberOfKeys(short numberOfKeys)
    {
        // Written straight into the page bytes at offset 0 of the range.
        btreeKey.putShortAt(range.getDataBlock(), range.getAbsOffset() + NUMBER_OF_KEYS, numberOfKeys);
    }

    public boolean getLeafPageFlag()
    {
        return getFlag(FLAG_LEAF);
    }

    public void putLeafPageFlag(boolean flag)
    {
        putFlag(FLAG_LEAF, flag);
    }

    public boolean getRootPageFlag()
    {
        return getFlag(FLAG_ROOT);
    }

    public void putRootPageFlag(boolean flag)
    {
        putFlag(FLAG_ROOT, flag);
    }

    public boolean getEndPageFlag()
    {
        return getFlag(FLAG_END);
    }

    public void putEndPageFlag(boolean flag)
    {
        putFlag(FLAG_END, flag);
    }

    public boolean getIncludeDataFlag()
    {
        return getFlag(FLAG_INCLUDE_DATA);
    }

    public void putIncludeDataFlag(boolean flag)
    {
        putFlag(FLAG_INCLUDE_DATA, flag);
    }

    public boolean getTreeModFlag()
    {
        return getFlag(FLAG_TREE_MOD);
    }

    public void putTreeModFlag(boolean flag)
    {
        putFlag(FLAG_TREE_MOD, flag);
    }

    public int getControlPageId()
    {
        return btreeKey.getIntAt(range.getDataBlock(), range.getAbsOffset() + CONTROL_PAGE_ID);
    }

    public void putControlPageId(int controlPageId)
    {
        // The control page id takes bytes 4 to 7 of the header.
        btreeKey.putIntAt(range.getDataBlock(), range.getAbsOffset() + CONTROL_PAGE_ID, controlPageId);
    }

    // All flags as stored.
    byte getFlags()
    {
        return range.getDataBlock()[range.getAbsOffset() + FLAGS];
    }

    public String toString()
    {
        // Masked with 0xFF so a flag byte with bit 7 set prints as two hex digits, not a
        // sign-extended int.
        return "hdr[keys=" + getNumberOfKeys() + " flags=" + Integer.toHexString(getFlags() & 0xFF)
            + " control=" + getControlPageId() + "]";
    }

    private boolean getFlag(int flag)
    {
        // True when any bit of the given mask is set.
        return (range.getDataBlock()[range.getAbsOffset() + FLAGS] & flag) != 0;
    }

    private void putFlag(int flag, boolean value)
    {
        byte[] b = range.getDataBlock();
        int pos = range.getAbsOffset() + FLAGS;
        // Only the bits of the mask change. The other flags in the byte are kept.
        if (value)
            b[pos] = (byte) (b[pos] | flag);
        else
            b[pos] = (byte) (b[pos] & ~flag);
    }
}
