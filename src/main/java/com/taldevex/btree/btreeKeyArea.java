package com.taldevex.btree;

import com.taldevex.buffer.bufferFieldArea;
import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// The key area of a btree page: the stored keys, addressed by their offsets.
//
// The area runs from the end of the offset table to the end of the page. Keys are stored from the
// end of the area downwards, each as a record: the key image (see btreeKey), a pad byte when the
// image size is odd, and a 2-byte trailer holding the record length. A freed record in the middle
// becomes a hole whose trailer holds minus its length. Between the offset table and the lowest
// record lies the free gap; its top two bytes are zero, which ends a scan of the records. The
// offset of a key is its distance from the end of the area, so it stays valid while the offset
// table grows. Each stored key also reserves the two bytes its offset table entry takes at the
// start of the area.
public class btreeKeyArea extends bufferFieldArea
{
    static final int TRAILER_SIZE = 2;
    static final int ENTRY_SIZE = 2;

    private static final btreeKeyFieldFactory fieldFactory = new btreeKeyFieldFactory();

    private byte[] block;
    private int areaStart;
    private int areaEnd;
    // start of the lowest record; the gap is areaStart .. low
    private int low;
    // holes, by start
    private int[] holeStart = new int[8];
    private int[] holeLength = new int[8];
    private int holeCount = 0;
    /**
     * False until initialize or the first scan; gap and holes are then rebuilt from the page
     * bytes.
     */
    private boolean scanned = false;

    public btreeKeyArea(byte[] buffer, int offset, int length) throws dbexcpException
    {
        super(buffer, offset, length);
        block = buffer;
        areaStart = offset;
        areaEnd = offset + length;
    }

    // Storage of a key image of the given size.
    static int recordSizeFor(int imageSize)
    {
        // Pads the image to an even size and adds the trailer. For example, image 5 gives 6 + 2 =
        // 8 bytes, and image 6 gives 8 + 2 = 10.
        return ((imageSize + 1) & ~1) + TRAILER_SIZE;
    }

    public int getLength()
    {
        return areaEnd - areaStart;
    }

    // Moves the start of the area past the header and the offset table.
    public void seekRelative(int count) throws dbexcpException
    {
        super.seekRelative(count);
        // Key offsets stay valid, since they are measured from areaEnd, which does not move.
        areaStart += count;
    }

    public bufferRange duplicate(bufferIRangeFactory factory) throws dbexcpException
    {
        if (factory instanceof btreeKeyFieldFactory)
            return new btreeKeyField(block, areaStart, areaEnd - areaStart);
        return super.duplicate(factory);
    }

    protected bufferIRangeFactory getFieldFactory()
    {
        return fieldFactory;
    }

    // An empty area.
    public void initialize() throws dbexcpException
    {
        // The whole area becomes gap and no holes are left, so no scan is needed.
        low = areaEnd;
        holeCount = 0;
        scanned = true;
        writeTerminator();
    }

    // Free bytes: the gap and the holes.
    public int getFreeSpaceAvailableBtree() throws dbexcpException
    {
        ensureScanned();
        int free = low - areaStart;
        for (int i = 0; i < holeCount; i++)
            free += holeLength[i];
        return free;
    }

    // Stores the key and reserves its offset table entry; returns the key's offset, or 0 when no
    // single free place is large enough.
    public int putKey(btreeKey key) throws dbexcpException
    {
        ensureScanned();
        int imageSize = key.getImageSize();
        int record = recordSizeFor(imageSize);
        int gap = low - areaStart;
        int pos;
        // The gap must also hold the new key's offset table entry, because areaStart grows by
        // ENTRY_SIZE below.
        if (gap >= record + ENTRY_SIZE)
        {
            low -= record;
            pos = low;
        }
        else
        {
            // A hole is tried only while the gap still leaves room for the offset table entry.
            int h = (gap >= ENTRY_SIZE) ? findHole(record) : -1;
            if (h < 0)
                return 0;
            // the record takes the top of the hole
            pos = holeStart[h] + holeLength[h] - record;
            int remaining = holeLength[h] - record;
            if (remaining == 0)
                removeHole(h);
            else
            {
                holeLength[h] = remaining;
                btreeKey.putShortAt(block, holeStart[h] + remaining - TRAILER_SIZE,
                                    (short) -remaining);
            }
        }
        int end = key.writeImage(block, pos);
        // An odd image leaves one pad byte before the trailer, which is set to zero.
        if (end < pos + record - TRAILER_SIZE)
            block[end] = 0;
        btreeKey.putShortAt(block, pos + record - TRAILER_SIZE, (short) record);
        // Reserves the entry only after the record is placed; returning 0 above reserves nothing.
        areaStart += ENTRY_SIZE;
        // Rewritten because low or areaStart may have moved.
        writeTerminator();
        // The offset is counted from the area end. For example, areaEnd 4096 and pos 4088 give
        // offset 8, which is never 0.
        return areaEnd - pos;
    }

    public btreeKeyField getKey(short offset) throws dbexcpException
    {
        int pos = positionOf(offset);
        return new btreeKeyField(block, pos, recordSizeAt(pos));
    }

    // Frees the key's record and the offset table entry it reserved.
    public void freeKey(short offset) throws dbexcpException
    {
        ensureScanned();
        int pos = positionOf(offset);
        int record = recordSizeAt(pos);
        // Gives back the offset table entry that putKey reserved.
        areaStart -= ENTRY_SIZE;
        // A record at low joins the gap, and so do holes that now touch low.
        if (pos == low)
        {
            low += record;
            absorbHolesAtLow();
        }
        else
            addHole(pos, record);
        writeTerminator();
    }

    // A copy of the stored key.
    public btreeKey locateKey(short offset, boolean includeData, boolean hasPageId)
        throws dbexcpException
    {
        btreeKey key = new btreeKey();
        key.readImage(block, positionOf(offset), includeData, true);
        return key;
    }

    // Reads the stored key into key, its values pointing into the page; field, when given, is
    // set to the key's record.
    public void readKey(short offset, boolean includeData, boolean hasPageId, btreeKey key, btreeKeyField field)
        throws dbexcpException
    {
        int pos = positionOf(offset);
        key.readImage(block, pos, includeData, false);
        if (field != null)
            field.setPosition(block, pos, recordSizeAt(pos));
    }

    public int getKeyStorageSize(short offset) throws dbexcpException
    {
        return recordSizeAt(positionOf(offset));
    }

    public void checkKey(short offset, int storageSize) throws dbexcpException
    {
        int pos = positionOf(offset);
        int record = recordSizeAt(pos);
        // Both the size computed from the image and the stored trailer must equal storageSize.
        if ((record != storageSize)
            || (btreeKey.getShortAt(block, pos + record - TRAILER_SIZE) != record))
            throw new dbexcpException(25033, " Key area mismatch at offset " + offset + " ");
    }

    public String toString()
    {
        return "keyArea[" + areaStart + ".." + areaEnd + " low=" + low + " holes=" + holeCount + "]";
    }

    //
    // private helpers
    //

    private int positionOf(short offset) throws dbexcpException
    {
        // Offset 0 is putKey's "no room" result, so it and negative offsets are rejected, as is
        // any offset reaching into the offset table.
        int pos = areaEnd - offset;
        if ((offset <= 0) || (pos < areaStart))
            throw new dbexcpException(25033, " Bad key offset " + offset + " ");
        return pos;
    }

    private int recordSizeAt(int pos) throws dbexcpException
    {
        return recordSizeFor(btreeKey.imageSizeAt(block, pos));
    }

    // Rebuilds gap and holes from the record trailers, walking down from the end.
    private void ensureScanned()
    {
        if (scanned)
            return;
        int pos = areaEnd;
        holeCount = 0;
        // The walk stops at a zero trailer (the top of the gap), at areaStart, or at a length that
        // would run past areaStart.
        while (pos - TRAILER_SIZE >= areaStart)
        {
            int t = btreeKey.getShortAt(block, pos - TRAILER_SIZE);
            if (t == 0)
                break;
            int length = (t > 0) ? t : -t;
            if (length > pos - areaStart)
                break;
            pos -= length;
            if (t < 0)
                insertHole(pos, length);
        }
        // Holes lying directly on low belong to the gap, not the hole list.
        low = pos;
        absorbHolesAtLow();
        scanned = true;
    }

    private void writeTerminator()
    {
        // When the gap is under two bytes, no terminator fits; the scan then stops at areaStart.
        if (low - TRAILER_SIZE >= areaStart)
            btreeKey.putShortAt(block, low - TRAILER_SIZE, (short) 0);
    }

    private void absorbHolesAtLow()
    {
        boolean found = true;
        // Repeats because each absorbed hole can bring low up to another hole.
        while (found)
        {
            found = false;
            for (int i = 0; i < holeCount; i++)
            {
                if (holeStart[i] == low)
                {
                    low += holeLength[i];
                    removeHole(i);
                    found = true;
                    break;
                }
            }
        }
    }

    // Best fitting hole of at least length bytes, or -1.
    private int findHole(int length)
    {
        int best = -1;
        for (int i = 0; i < holeCount; i++)
            if (holeLength[i] >= length && (best < 0 || holeLength[i] < holeLength[best]))
                best = i;
        return best;
    }

    // Adds a freed record as a hole, joined with the holes next to it.
    private void addHole(int start, int length)
    {
        for (int i = 0; i < holeCount; i++)
        {
            if (holeStart[i] + holeLength[i] == start)
            {
                start = holeStart[i];
                length += holeLength[i];
                removeHole(i);
                // Restarts the loop, since removeHole moved the last hole into slot i and the
                // merged hole may now touch another one.
                i = -1;
            }
            else if (start + length == holeStart[i])
            {
                length += holeLength[i];
                removeHole(i);
                i = -1;
            }
        }
        insertHole(start, length);
        // A hole's top trailer holds minus its length, which the scan reads as a hole.
        btreeKey.putShortAt(block, start + length - TRAILER_SIZE, (short) -length);
    }

    private void insertHole(int start, int length)
    {
        // The capacity doubles when the arrays are full.
        if (holeCount == holeStart.length)
        {
            int[] s = new int[holeCount * 2];
            int[] l = new int[holeCount * 2];
            System.arraycopy(holeStart, 0, s, 0, holeCount);
            System.arraycopy(holeLength, 0, l, 0, holeCount);
            holeStart = s;
            holeLength = l;
        }
        holeStart[holeCount] = start;
        holeLength[holeCount] = length;
        holeCount++;
    }

    private void removeHole(int i)
    {
        // The last hole moves into slot i, so hole order is not kept.
        holeCount--;
        holeStart[i] = holeStart[holeCount];
        holeLength[i] = holeLength[holeCount];
    }
}
