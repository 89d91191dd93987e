package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// The offset table of a btree page: one key-area offset per key, in key order.
//
// The table follows the page header: one big-endian short per key, the key's offset in the key
// area. Changes are written to the page at once; put writes the whole table again.
public class btreeOffsets
{
    /**
     * Each table entry is one big-endian short, so a key at position i has its entry at tableStart
     * + 2 * i.
     */
    private static final int ENTRY_SIZE = 2;

    private byte[] block;
    private int tableStart;
    private short[] entries;
    private int count;

    public btreeOffsets(bufferRange range, int headerSize, int numberOfKeys) throws dbexcpException
    {
        block = range.getDataBlock();
        tableStart = range.getAbsOffset() + headerSize;
        if (numberOfKeys < 0)
            numberOfKeys = 0;
        count = numberOfKeys;
        // Room for twice the current keys, and at least 16 entries, so inserts on a small page do
        // not regrow the array at once.
        entries = new short[Math.max(16, numberOfKeys * 2)];
        for (int i = 0; i < count; i++)
            entries[i] = btreeKey.getShortAt(block, tableStart + i * ENTRY_SIZE);
    }

    public int getLength()
    {
        return count * ENTRY_SIZE;
    }

    public int sizeOfEntry()
    {
        return ENTRY_SIZE;
    }

    // The offset of the key at the position; -1 when there is no key there.
    public short getOffset(int position) throws dbexcpException
    {
        if (position < 0 || position >= count)
            return -1;
        return entries[position];
    }

    public void insertOffset(int position, int offset) throws dbexcpException
    {
        // A position outside 0..count appends the offset after the last key.
        if (position < 0 || position > count)
            position = count;
        if (count == entries.length)
        {
            // Doubles the capacity. count is at least 16 here, so the new array is never empty.
            short[] e = new short[count * 2];
            System.arraycopy(entries, 0, e, 0, count);
            entries = e;
        }
        // Shifts the entries from position one place right. count - position is 0 when appending.
        System.arraycopy(entries, position, entries, position + 1, count - position);
        entries[position] = (short) offset;
        count++;
        // Only entries from position on have moved, so only those are written to the page.
        writeFrom(position);
    }

    public void removeOffset(int position) throws dbexcpException
    {
        if (position < 0 || position >= count)
            return;
        System.arraycopy(entries, position + 1, entries, position, count - position - 1);
        count--;
        // Only the entries that moved down are written again.
        writeFrom(position);
    }

    public void put() throws dbexcpException
    {
        writeFrom(0);
    }

    private void writeFrom(int position)
    {
        for (int i = position; i < count; i++)
            btreeKey.putShortAt(block, tableStart + i * ENTRY_SIZE, entries[i]);
    }
}
