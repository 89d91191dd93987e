package com.taldevex.buffer;

import java.io.UnsupportedEncodingException;
import java.text.Collator;

import com.taldevex.dbexcp.dbexcpException;

/**
 * A range of bytes (offset and length) within a byte array, with flags describing its contents.
 *
 * Offsets: getAbsOffset() is the position of the first byte within getDataBlock(). getOffset()
 * is the position relative to the start of the field area the range was taken from (see
 * bufferFieldArea); for any other range the two are the same. Use getAbsOffset() together with
 * getDataBlock().
 *
 * Numbers are stored big-endian. Strings are stored as UTF8 bytes.
 *
 * Ordering (compareTo): a null range sorts before any value. Character ranges with a collator
 * compare as strings through the collator, trailing blanks ignored. All other ranges compare
 * byte by byte as unsigned values; when either side is a character range the shorter one is
 * taken as padded with blanks, otherwise the shorter one sorts first. A complimented range
 * (descending order) reverses the null order, the collator order and the shorter-first rule;
 * its bytes are already complemented by makeCopyAndCompliment when it has no collator.
 */
public class bufferRange
{
    // Blank used to pad character ranges in comparisons.
    private static final int PAD = 0x20;

    private byte[] dataBlock;
    private int offset;
    private int length;
    // Absolute offset of the area that getOffset() is relative to.
    private int base;
    private boolean isNull;
    private boolean indirect;
    private boolean complimented;
    private boolean charBuf;
    private boolean pagePointer;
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
        // An offset past the end of data gives a negative length; the checks of the byte accessors
        // then reject every position.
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

    // A range holding the UTF8 bytes of the string.
    public bufferRange(String s)
    {
        this(encode(s));
    }

    // A new empty range marked null. A new one is made on every call, since callers set flags
    // on it and may clear its null state.
    public static bufferRange getNullBufferRange()
    {
        return new bufferRange(new byte[0], 0, 0, true);
    }

    public byte[] getDataBlock()
    {
        return dataBlock;
    }

    // Offset relative to the area the range was taken from.
    public int getOffset()
    {
        // base is 0 unless setBase was called. For example, a range at absolute offset 40 in an
        // area that starts at 32 gives getOffset() 8.
        return offset - base;
    }

    // Offset within the data block.
    public int getAbsOffset()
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

    // Points the range at other bytes; the offset is within the array. Flags are kept.
    public void setRange(byte[] data, int offset, int length)
    {
        this.dataBlock = data;
        this.offset = offset;
        this.length = length;
        // The base is reset, so getOffset() equals the new absolute offset until setBase is called
        // again.
        this.base = 0;
    }

    // Makes getOffset() relative to the given absolute offset.
    void setBase(int base)
    {
        this.base = base;
    }

    int getBase()
    {
        return base;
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

    public boolean isComplimented()
    {
        return complimented;
    }

    public void setComplimented(boolean complimented)
    {
        this.complimented = complimented;
    }

    public boolean isCharBuf()
    {
        return charBuf;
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

    // True when the bytes belong to a cached page, so a holder that keeps the value past the
    // page latch must take a copy (makeCopy).
    public boolean isPagePointer()
    {
        return pagePointer;
    }

    public void setPagePointer(boolean pagePointer)
    {
        this.pagePointer = pagePointer;
    }

    // Moves the start of the range by count bytes, keeping its end.
    public void seekRelative(int count) throws dbexcpException
    {
        // A negative count moves the start back and grows the range, bounded only by the array
        // start. For example, offset 10 and length 6 become offset 14 and length 2 after
        // seekRelative(4), or offset 6 and length 10 after seekRelative(-4).
        if (count > length || offset + count < 0)
            throw new dbexcpException(25033, "seek past the end of a buffer range");
        offset += count;
        length -= count;
    }

    ///////////// byte access; positions are relative to the start of the range /////////////

    public byte getByte(int position)
    {
        // Positions are checked against the range length, not the array, so bytes after the range
        // are out of reach even when the array holds them.
        check(position, 1);
        return dataBlock[offset + position];
    }

    public void putByte(int position, byte value)
    {
        check(position, 1);
        dataBlock[offset + position] = value;
    }

    public short getShort(int position)
    {
        check(position, 2);
        int p = offset + position;
        // Masking with 0xFF stops sign extension; the cast makes the result signed. For example,
        // bytes 0xFF 0xFE give -2.
        return (short) (((dataBlock[p] & 0xFF) << 8) | (dataBlock[p + 1] & 0xFF));
    }

    public void putShort(int position, short value)
    {
        check(position, 2);
        int p = offset + position;
        dataBlock[p] = (byte) (value >> 8);
        dataBlock[p + 1] = (byte) value;
    }

    public int getInt(int position)
    {
        check(position, 4);
        int p = offset + position;
        return ((dataBlock[p] & 0xFF) << 24)
            | ((dataBlock[p + 1] & 0xFF) << 16)
            | ((dataBlock[p + 2] & 0xFF) << 8)
            | (dataBlock[p + 3] & 0xFF);
    }

    public void putInt(int position, int value)
    {
        check(position, 4);
        int p = offset + position;
        dataBlock[p] = (byte) (value >> 24);
        dataBlock[p + 1] = (byte) (value >> 16);
        dataBlock[p + 2] = (byte) (value >> 8);
        dataBlock[p + 3] = (byte) value;
    }

    public long getLong(int position)
    {
        // The whole 8 bytes are checked first, so a read that does not fit fails before either
        // half is read.
        check(position, 8);
        long high = getInt(position) & 0xFFFFFFFFL;
        // The mask keeps a negative low word from filling the high 32 bits. Without it, a low word
        // of -1 would turn the whole long into -1.
        long low = getInt(position + 4) & 0xFFFFFFFFL;
        return (high << 32) | low;
    }

    public void putLong(int position, long value)
    {
        // Checked up front so nothing is written when the 8 bytes do not fit.
        check(position, 8);
        putInt(position, (int) (value >> 32));
        putInt(position + 4, (int) value);
    }

    // Copies the whole source range to the position.
    public void putBuffer(int position, bufferRange source)
    {
        // Only the target side is checked here; a source range outside its own array fails in
        // System.arraycopy.
        check(position, source.length);
        System.arraycopy(source.dataBlock, source.offset, dataBlock, offset + position,
            source.length);
    }

    public void putBytes(int position, byte[] bytes, int from, int count)
    {
        check(position, count);
        System.arraycopy(bytes, from, dataBlock, offset + position, count);
    }

    // A copy of the bytes of the range.
    public byte[] getBytes()
    {
        byte[] result = new byte[length];
        System.arraycopy(dataBlock, offset, result, 0, length);
        return result;
    }

    // A range over count bytes of this one, starting at position; it shares the bytes and the
    // page pointer flag.
    public bufferRange getSubRange(int position, int count)
    {
        check(position, count);
        // The subrange has base 0 and no null, char, complimented, indirect or collator flags;
        // only the page pointer flag is carried over.
        bufferRange result = new bufferRange(dataBlock, offset + position, count);
        result.pagePointer = pagePointer;
        return result;
    }

    public void zeroRange()
    {
        // Only the bytes of the range are cleared; the rest of the array is left alone.
        for (int i = offset, end = offset + length; i < end; ++i)
            dataBlock[i] = 0;
    }

    ///////////// comparison /////////////

    public int compareTo(bufferRange other) throws dbexcpException
    {
        // One complimented side is enough to reverse the null order, the collator order and the
        // shorter-first rule.
        boolean descending = complimented || other.complimented;

        // nulls sort first, and equal to each other
        if (isNull || other.isNull)
        {
            if (isNull && other.isNull)
                return 0;
            // Non-null sorts before null in descending order.
            int result = isNull ? -1 : 1;
            return descending ? -result : result;
        }

        // This range's collator wins when both sides have one.
        Collator coll = (collator != null) ? collator : other.collator;
        if (coll != null)
        {
            // Trailing blanks are trimmed on both sides, so "ab" and "ab  " compare equal.
            // Decoding may throw dbexcpException.
            int result = coll.compare(trimBlanks(convertToString()),
                trimBlanks(other.convertToString()));
            return descending ? -result : result;
        }

        byte[] b1 = dataBlock;
        byte[] b2 = other.dataBlock;
        int p1 = offset;
        int p2 = other.offset;
        int common = Math.min(length, other.length);
        for (int i = 0; i < common; ++i)
        {
            // Bytes compare unsigned, so 0x80 sorts after 0x7F. The byte difference is returned
            // without reversal, because complimented bytes already sort in reverse.
            int c1 = b1[p1 + i] & 0xFF;
            int c2 = b2[p2 + i] & 0xFF;
            if (c1 != c2)
                return c1 - c2;
        }
        if (length == other.length)
            return 0;

        if (charBuf || other.charBuf)
        {
            // the shorter one counts as padded with blanks
            int pad = descending ? (~PAD & 0xFF) : PAD;
            if (length > other.length)
            {
                for (int i = common; i < length; ++i)
                {
                    int c = b1[p1 + i] & 0xFF;
                    // Any extra byte other than the pad decides the order. For example, "ab!"
                    // (0x21) sorts after "ab", and "ab" followed by a tab (0x09) sorts before it.
                    if (c != pad)
                        return c - pad;
                }
            }
            else
            {
                for (int i = common; i < other.length; ++i)
                {
                    int c = b2[p2 + i] & 0xFF;
                    // The sign is reversed because the extra bytes belong to the other side.
                    if (c != pad)
                        return pad - c;
                }
            }
            return 0;
        }

        // Equal prefixes and no character side: the shorter range sorts first, or last when
        // descending.
        int result = (length < other.length) ? -1 : 1;
        return descending ? -result : result;
    }

    // Equal when compareTo gives 0.
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof bufferRange))
            return false;
        try
        {
            return compareTo((bufferRange) other) == 0;
        }
        catch (Exception e)
        {
            // A comparison that throws counts as not equal.
            return false;
        }
    }

    // Consistent with equals: nulls hash alike, collated ranges hash by collation key, and
    // trailing blanks of character ranges are left out.
    public int hashCode()
    {
        if (isNull)
            return 0;
        if (collator != null)
        {
            try
            {
                // A collation key hashes the same for strings the collator finds equal, which
                // keeps hashCode in step with compareTo for collated ranges.
                return collator.getCollationKey(trimBlanks(convertToString())).hashCode();
            }
            catch (dbexcpException e)
            {
                return 0;
            }
        }
        int end = offset + length;
        if (charBuf)
        {
            // Complemented ranges are padded with 0xDF, so those trailing bytes are dropped
            // instead of blanks.
            int pad = complimented ? (~PAD & 0xFF) : PAD;
            while (end > offset && (dataBlock[end - 1] & 0xFF) == pad)
                --end;
        }
        int hash = 1;
        for (int i = offset; i < end; ++i)
            hash = 31 * hash + dataBlock[i];
        return hash;
    }

    // The bytes decoded as UTF8.
    public String convertToString() throws dbexcpException
    {
        try
        {
            return new String(dataBlock, offset, length, "UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Wraps the checked exception of an unknown charset name.
            throw new dbexcpException(25033, e.toString());
        }
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        // Shows the absolute offset and at most the first 64 bytes, each as two hex digits; for
        // example, 0x0A prints as " 0a".
        result.append("[").append(offset).append(",").append(length);
        if (isNull)
            result.append(",null");
        result.append("]");
        for (int i = 0; i < length && i < 64; ++i)
        {
            int b = dataBlock[offset + i] & 0xFF;
            result.append(b < 16 ? " 0" : " ").append(Integer.toHexString(b));
        }
        return result.toString();
    }

    ///////////// copies /////////////

    // A new range of the factory's kind over the same bytes, with the same flags.
    public bufferRange duplicate(bufferIRangeFactory factory) throws dbexcpException
    {
        bufferRange result = factory.createRange(dataBlock, offset, length);
        // The fields are set again after the factory, so the result matches this range whatever
        // the factory stored. Unlike makeCopy, the base and the page pointer flag carry over.
        result.dataBlock = dataBlock;
        result.offset = offset;
        result.length = length;
        result.base = base;
        copyFlagsTo(result);
        result.pagePointer = pagePointer;
        return result;
    }

    // A range over a private copy of the bytes, with the same flags; it is no page pointer.
    public bufferRange makeCopy() throws dbexcpException
    {
        // The new range has base 0 and the page pointer flag off, since its bytes are its own.
        bufferRange result = new bufferRange(getBytes());
        copyFlagsTo(result);
        return result;
    }

    // A copy with every byte complemented and marked complimented, for descending order.
    // Mode 0 is the form of current files; mode 1, used for VARCHAR keys of version 43 files,
    // stores the same complemented bytes.
    public bufferRange makeCopyAndCompliment(int mode) throws dbexcpException
    {
        bufferRange result = makeCopy();
        byte[] bytes = result.dataBlock;
        // Only the copy is complemented; for example, 0x20 becomes 0xDF and 0x00 becomes 0xFF.
        for (int i = 0; i < bytes.length; ++i)
            bytes[i] = (byte) ~bytes[i];
        // The flag makes compareTo reverse the rules that the bytes cannot carry: null order,
        // collator order and length.
        result.complimented = true;
        return result;
    }

    // The string with as many blanks appended as the size of count.
    public static String padStringWithWhiteSpace(String s, int count)
    {
        // The sign of count is ignored; both 3 and -3 append three blanks.
        int n = Math.abs(count);
        StringBuffer result = new StringBuffer(s.length() + n);
        result.append(s);
        for (int i = 0; i < n; ++i)
            result.append(' ');
        return result.toString();
    }

    // Number of bytes taken by the variable-length encoding of a short value: one byte for
    // 0 to 127, else two bytes (high bit of the first byte set), big-endian.
    public static int sizeofVariableShort(int value)
    {
        // For example, 127 takes 1 byte, while 128 and -1 each take 2.
        return (value >= 0 && value < 0x80) ? 1 : 2;
    }

    ///////////// helpers /////////////

    private void copyFlagsTo(bufferRange target)
    {
        target.isNull = isNull;
        target.indirect = indirect;
        target.complimented = complimented;
        target.charBuf = charBuf;
        // The base and the page pointer flag are left to the caller.
        target.collator = collator;
    }

    private void check(int position, int count)
    {
        // A count of 0 at position == length passes, so an empty put or subrange at the end is
        // allowed.
        if (position < 0 || count < 0 || position + count > length)
            throw new ArrayIndexOutOfBoundsException(
                "position " + position + " count " + count + " length " + length);
    }

    private static String trimBlanks(String s)
    {
        int end = s.length();
        // Only U+0020 is trimmed; tabs and other white space stay.
        while (end > 0 && s.charAt(end - 1) == ' ')
            --end;
        return s.substring(0, end);
    }

    private static byte[] encode(String s)
    {
        try
        {
            return s.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Unchecked, so the String constructor needs no throws clause.
            throw new IllegalStateException(e.toString());
        }
    }
}
