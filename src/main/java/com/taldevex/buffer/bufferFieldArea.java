package com.taldevex.buffer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * An area of a page divided into used and free fields.
 *
 * The fields lie one after another from the start of the area. Every field starts with a
 * two-byte big-endian length word W, the length counting the whole field:
 *   W == 0          free space from here to the end of the area (a zeroed area is all free);
 *   bit 15 set      a free field of (W & 0x7FFF) bytes;
 *   bit 15 clear    a used field of W bytes.
 * A field takes at least FIELD_HEADER_SIZE bytes, so a tail of fewer bytes at the end of the
 * area belongs to no field. What follows the header of a used field is up to its owner.
 *
 * Field offsets (getField, the getOffset() of the fields made here) are relative to the start
 * of the area. The free map holds the free fields seen so far (enumerated or added), by offset
 * and length; it is filled by addFieldToFreeMap and consumed by allocateSpace.
 */
public class bufferFieldArea extends bufferRange
{
    // bytes of the header in front of every field
    public static final int FIELD_HEADER_SIZE = 2;

    // flag of a free field in the length word
    public static final int FREE_FLAG = 0x8000;

    // mask of the length in the length word
    public static final int LENGTH_MASK = 0x7FFF;

    // factory of plain ranges, used when a subclass names no other
    private static final bufferIRangeFactory rangeFactory = new bufferIRangeFactory()
    {
        public bufferRange createRange(byte[] data, int offset, int length)
        {
            return new bufferRange(data, offset, length);
        }
    };

    // initial capacity of the free map
    private static final int FREE_MAP_CAPACITY = 8;

    // free fields: area-relative offsets and lengths; null when the map is removed
    private int[] freeOffsets;
    private int[] freeLengths;
    private int freeCount;

    public bufferFieldArea(byte[] buffer, int offset, int length) throws dbexcpException
    {
        super(buffer, offset, length);
        // Every area starts with an empty free map. Free fields enter it only through
        // allocateSpace splits and addFieldToFreeMap.
        createBufFreeFieldTable();
    }

    // Factory of the field objects of this area.
    protected bufferIRangeFactory getFieldFactory()
    {
        return rangeFactory;
    }

    ///////////// field headers /////////////

    // True when the field is marked free.
    public static boolean isFreeField(bufferRange field)
    {
        // Masked to unsigned so the bit 15 test is not hit by sign extension. A zero word counts
        // as free, because it means free to the end of the area.
        int word = field.getShort(0) & 0xFFFF;
        return word == 0 || (word & FREE_FLAG) != 0;
    }

    // Writes the free-field header for the whole length of the field.
    public static void markFree(bufferRange field)
    {
        // The length must fit in 15 bits; a longer one would run into the flag bit. Example: 10
        // bytes gives 0x800A.
        field.putShort(0, (short) (FREE_FLAG | field.getLength()));
    }

    // Writes the used-field header for the whole length of the field.
    public static void markUsed(bufferRange field)
    {
        // Example: 10 bytes gives 0x000A. A length of 0 would read back as free to the end of the
        // area.
        field.putShort(0, (short) field.getLength());
    }

    // Length of the field at the area offset, from its header.
    private int storedLength(int offset) throws dbexcpException
    {
        // Masked so a free header such as 0x800A is not read as negative.
        int header = getShort(offset) & 0xFFFF;
        int length;
        if (header == 0)
            length = getLength() - offset;
        else
            length = header & LENGTH_MASK;
        // A field shorter than its header, or past the end, means bad bytes, so this throws
        // instead of walking off the area. It also makes every step advance by at least 2, so
        // enumeration ends.
        if (length < FIELD_HEADER_SIZE || offset + length > getLength())
            throw new dbexcpException(25033,
                "bad field header " + header + " at offset " + offset + " of a field area of "
                + getLength() + " bytes");
        return length;
    }

    // A new field object over the area bytes at the area offset.
    private bufferRange makeField(int offset, int length) throws dbexcpException
    {
        bufferRange field = getFieldFactory().createRange(getDataBlock(), getAbsOffset() + offset,
            length);
        // pointField sets the range again after the factory. The field always covers exactly these
        // bytes, with the area as its base.
        pointField(field, offset, length);
        return field;
    }

    private void pointField(bufferRange field, int offset, int length)
    {
        field.setRange(getDataBlock(), getAbsOffset() + offset, length);
        // The base is the area start, so the field's getOffset() is relative to the area.
        field.setBase(getAbsOffset());
        field.setPagePointer(true);
    }

    // A range of the factory's kind over the whole area, taken as a field of the area: its
    // getOffset() is relative to the start of the area.
    public bufferRange duplicate(bufferIRangeFactory factory) throws dbexcpException
    {
        bufferRange result = super.duplicate(factory);
        result.setBase(getAbsOffset());
        result.setPagePointer(true);
        return result;
    }

    ///////////// enumeration /////////////

    // Fields of the area in offset order, free ones included.
    public collxnIEnumerator elements() throws dbexcpException
    {
        return new fieldEnumerator();
    }

    // Enumerator that registers the fields of the area one by one: each call of nextElement
    // reads one more field, so a caller can stop as soon as it found what it needs.
    public collxnIEnumerator elementsTable()
    {
        return new fieldEnumerator();
    }

    private class fieldEnumerator implements collxnIEnumerator
    {
        // area offset of the next field
        private int position = 0;

        public boolean hasMoreElements() throws dbexcpException
        {
            // A tail too short for a header is no field and ends the enumeration.
            return position + FIELD_HEADER_SIZE <= getLength();
        }

        public Object nextElement() throws dbexcpException
        {
            if (!hasMoreElements())
                throw new java.util.NoSuchElementException();
            int length = storedLength(position);
            bufferRange field = makeField(position, length);
            // Advancing by the stored length lands on the next field header.
            position += length;
            return field;
        }

        public void releaseResources() throws dbexcpException
        {
        }
    }

    // Points the field at the bytes at the offset within the area.
    public void getField(bufferRange field, int offset) throws dbexcpException
    {
        // The offset must be the start of a field. Its length comes from the header found there.
        pointField(field, offset, storedLength(offset));
    }

    ///////////// free map /////////////

    // Takes length bytes from a free field of the map and returns them as a used field (header
    // written), or null when no free field of the map is long enough. A rest of fewer than
    // FIELD_HEADER_SIZE bytes stays with the field returned, which is then that much longer.
    public synchronized bufferRange allocateSpace(int length) throws dbexcpException
    {
        // A field must at least hold its header.
        if (length < FIELD_HEADER_SIZE)
            length = FIELD_HEADER_SIZE;

        // best fit
        int best = -1;
        for (int i = 0; i < freeCount; ++i)
        {
            // Best fit picks the shortest free field that is long enough. On equal lengths, the
            // first in map order wins.
            if (freeLengths[i] >= length && (best < 0 || freeLengths[i] < freeLengths[best]))
                best = i;
        }
        if (best < 0)
            return null;

        int offset = freeOffsets[best];
        int available = freeLengths[best];
        removeFreeEntry(best);

        int rest = available - length;
        // The rest becomes a new free field only if it can hold a header. Example: from a 20-byte
        // free field, 16 leaves a free field of 4. 19 leaves 1, so the whole 20 bytes are
        // returned.
        if (rest >= FIELD_HEADER_SIZE)
        {
            putShort(offset + length, (short) (FREE_FLAG | rest));
            addFreeEntry(offset + length, rest);
        }
        else
            length = available;

        // The used header has bit 15 clear.
        putShort(offset, (short) length);
        return makeField(offset, length);
    }

    // Registers a free field; its header is written as a free field of its length unless it
    // already says so.
    public synchronized void addFieldToFreeMap(bufferRange field) throws dbexcpException
    {
        // The field's position, relative to the area start.
        int offset = field.getAbsOffset() - getAbsOffset();
        int length = field.getLength();
        // Fields too short for a header are not tracked.
        if (length < FIELD_HEADER_SIZE)
            return;
        int header = getShort(offset) & 0xFFFF;
        // A zero header that already reaches the end of the area means free to the end. It is left
        // as it is, like a header already marked free.
        if (header != (FREE_FLAG | length) && !(header == 0 && offset + length == getLength()))
            putShort(offset, (short) (FREE_FLAG | length));
        // After removeFieldMap, adding a field starts a new map.
        if (freeOffsets == null)
            createBufFreeFieldTable();
        // An offset already in the map gets its length updated, so it is never listed twice.
        for (int i = 0; i < freeCount; ++i)
        {
            if (freeOffsets[i] == offset)
            {
                freeLengths[i] = length;
                return;
            }
        }
        addFreeEntry(offset, length);
    }

    // Number of free fields in the map.
    public int getNumberOfFreeFields() throws dbexcpException
    {
        return freeCount;
    }

    // True when the area holds at least length bytes outside its used fields (free fields and
    // tails), which is what compacting the used fields would give as one free field.
    public boolean isSpaceAvailable(int length) throws dbexcpException
    {
        int used = 0;
        int position = 0;
        while (position + FIELD_HEADER_SIZE <= getLength())
        {
            int header = getShort(position) & 0xFFFF;
            int fieldLength = storedLength(position);
            // Zero headers and free headers count as unused. A tail too short for a header is
            // never counted as used, since the loop stops there.
            if (header != 0 && (header & FREE_FLAG) == 0)
                used += fieldLength;
            position += fieldLength;
        }
        // Example: a 100-byte area with used fields of 30 and 40 bytes has 30 bytes available.
        return getLength() - used >= length;
    }

    // Drops the free map (all its entries).
    public synchronized void removeFieldMap() throws dbexcpException
    {
        // Until fields are added again, allocateSpace returns null.
        freeOffsets = null;
        freeLengths = null;
        freeCount = 0;
    }

    // Starts a new, empty free map.
    public synchronized void createBufFreeFieldTable() throws dbexcpException
    {
        freeOffsets = new int[FREE_MAP_CAPACITY];
        freeLengths = new int[FREE_MAP_CAPACITY];
        freeCount = 0;
    }

    public int getFreeMapSize()
    {
        return freeCount;
    }

    public int getFreeMapCapacity()
    {
        // Returns 0 after removeFieldMap.
        return (freeOffsets == null) ? 0 : freeOffsets.length;
    }

    private void addFreeEntry(int offset, int length)
    {
        if (freeOffsets == null)
        {
            freeOffsets = new int[FREE_MAP_CAPACITY];
            freeLengths = new int[FREE_MAP_CAPACITY];
            freeCount = 0;
        }
        // Doubles the map when full.
        if (freeCount == freeOffsets.length)
        {
            int[] offsets = new int[freeCount * 2];
            int[] lengths = new int[freeCount * 2];
            System.arraycopy(freeOffsets, 0, offsets, 0, freeCount);
            System.arraycopy(freeLengths, 0, lengths, 0, freeCount);
            freeOffsets = offsets;
            freeLengths = lengths;
        }
        freeOffsets[freeCount] = offset;
        freeLengths[freeCount] = length;
        ++freeCount;
    }

    private void removeFreeEntry(int index)
    {
        // Moves the last entry into the hole, so removal is constant time. The map does not keep
        // offset order.
        --freeCount;
        freeOffsets[index] = freeOffsets[freeCount];
        freeLengths[index] = freeLengths[freeCount];
    }
}
