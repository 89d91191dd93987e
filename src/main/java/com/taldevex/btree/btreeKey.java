package com.taldevex.btree;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.text.Collator;
import java.util.Locale;

// A btree key: the key column values, optional data columns and the child page id.
//
// Stored image of a key (in a key area record and in btree log records), big-endian:
//   byte  flags          FLAG_HIGHEST, FLAG_PAGE_ID, FLAG_DATA
//   byte  element count
//   int   child page id  only with FLAG_PAGE_ID
//   elements, each a tag byte followed by its value:
//         TAG_NULL    nothing
//         TAG_BUFFER  unsigned short length, then the bytes
//         TAG_SHORT   2 bytes, TAG_INT 4 bytes, TAG_LONG 8 bytes
//   unsigned short data length, then the data bytes    only with FLAG_DATA
// A key that carries a child page id is a non-leaf entry and keeps no data.
public class btreeKey
{
    static final byte TAG_NULL = 0;
    static final byte TAG_BUFFER = 1;
    static final byte TAG_SHORT = 2;
    static final byte TAG_INT = 3;
    static final byte TAG_LONG = 4;

    static final int FLAG_HIGHEST = 0x01;
    static final int FLAG_PAGE_ID = 0x02;
    static final int FLAG_DATA = 0x04;

    // fixed part of the image: flags and element count
    static final int IMAGE_HEADER_SIZE = 2;

    // sort type of a descending column in the control page
    private static final int SORT_DESCENDING = 0;

    // blank, the padding of character values
    private static final int PAD = 0x20;

    private collxnVector keyVector;
    private byte[] kinds;
    private boolean[] complimented;
    private Collator[] collators;
    private boolean[] charBuf;
    private bufferRange data = null;
    private int pageId = 0;
    private boolean hasPageId = false;
    private boolean highest = false;
    private boolean duplicate = false;

    public btreeKey()
    {
        this(4);
    }

    public btreeKey(int numberOfColumns)
    {
        // Raised to at least 1, because addElement grows the arrays by doubling and a length of 0
        // would stay 0.
        if (numberOfColumns < 1)
            numberOfColumns = 1;
        keyVector = new collxnVector(numberOfColumns);
        kinds = new byte[numberOfColumns];
        complimented = new boolean[numberOfColumns];
        collators = new Collator[numberOfColumns];
        charBuf = new boolean[numberOfColumns];
    }

    public void reinitialize()
    {
        keyVector.removeAllElements();
        for (int i = 0; i < kinds.length; i++)
        {
            kinds[i] = TAG_NULL;
            complimented[i] = false;
            collators[i] = null;
            charBuf[i] = false;
        }
        data = null;
        pageId = 0;
        hasPageId = false;
        highest = false;
        duplicate = false;
    }

    public void addBufferElement(bufferRange element)
    {
        // A null range, or one flagged null, still takes a position but is tagged TAG_NULL.
        addElement(element, (element == null || element.isNull()) ? TAG_NULL : TAG_BUFFER);
    }

    public void addIntElement(int value)
    {
        // Big-endian, so numericValue reads back the same signed value; numeric columns compare by
        // value, not by bytes.
        byte[] b = new byte[4];
        putIntAt(b, 0, value);
        addElement(new bufferRange(b), TAG_INT);
    }

    public void addShortElement(short value)
    {
        byte[] b = new byte[2];
        putShortAt(b, 0, value);
        addElement(new bufferRange(b), TAG_SHORT);
    }

    public void addLongElement(long value)
    {
        byte[] b = new byte[8];
        // High word first, e.g. 0x0000000100000002 gives bytes 00 00 00 01 00 00 00 02.
        putIntAt(b, 0, (int) (value >>> 32));
        putIntAt(b, 4, (int) value);
        addElement(new bufferRange(b), TAG_LONG);
    }

    public void addData(bufferRange data)
    {
        this.data = data;
    }

    public bufferRange getData() throws dbexcpException
    {
        return data;
    }

    // Sets the data to the given values, one after another, each a byte (1 for a value stored
    // outside its row, bufferRange.isIndirect) and the value written by
    // bufferOutputStream.putBtreeBufferWithLength (read back with getBtreeBufferWithLength).
    public void putDataColumns(collxnVector columns)
    {
        int n = columns.size();
        // One flag byte per column, plus a length prefix and the bytes of each value; a null takes
        // only the prefix for 0.
        int length = n;
        for (int i = 0; i < n; i++)
        {
            bufferRange r = (bufferRange) columns.elementAt(i);
            if (r == null || r.isNull())
                length += bufferRange.sizeofVariableShort(0);
            else
                length += bufferRange.sizeofVariableShort(r.getLength() + 1) + r.getLength();
        }
        bufferRange range = new bufferRange(new byte[length]);
        try
        {
            bufferOutputStream out = new bufferOutputStream(range);
            for (int i = 0; i < n; i++)
            {
                bufferRange r = (bufferRange) columns.elementAt(i);
                out.putByte((byte) ((r != null && r.isIndirect()) ? 1 : 0));
                out.putBtreeBufferWithLength((r == null) ? bufferRange.getNullBufferRange() : r);
            }
        }
        catch (dbexcpException e)
        {
            // the buffer was sized for the values, so writing cannot run past its end
            throw new IllegalStateException(e.toString());
        }
        data = range;
    }

    public collxnVector getKeyVector()
    {
        return keyVector;
    }

    public int size()
    {
        return keyVector.size();
    }

    // True when any of the leading size() - trailingCount elements (the index columns,
    // before the trailing non-unique ones such as the row pointer) is null.
    public boolean isNull(int trailingCount)
    {
        // With trailingCount at or above size() no column is checked and the result is false.
        for (int i = 0; i < keyVector.size() - trailingCount; i++)
            if (isNullAt(i))
                return true;
        return false;
    }

    public boolean isNullAt(int position)
    {
        // A position outside the key counts as null.
        if (position < 0 || position >= keyVector.size())
            return true;
        bufferRange r = (bufferRange) keyVector.elementAt(position);
        return (r == null) || (kinds[position] == TAG_NULL) || r.isNull();
    }

    // Bytes the key takes in a key area: the image rounded up to an even size, plus the record
    // trailer.
    public int getStorageSize()
    {
        return btreeKeyArea.recordSizeFor(getImageSize());
    }

    public int getPageId()
    {
        return pageId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
        hasPageId = true;
    }

    // Writes the key over the stored key the field covers; only keys of the same image size
    // (a changed child page id) are written this way.
    public void putKey(btreeKeyField field) throws dbexcpException
    {
        int size = getImageSize();
        // A larger image would run into whatever follows the stored key, so it is refused with
        // 25033.
        if (size > field.getImageCapacity())
            throw new dbexcpException(25033, " Key does not fit its stored place ");
        writeImage(field.getKeyBlock(), field.getKeyStart());
    }

    // Makes the key independent of the buffers its values point into.
    public void extractKey() throws dbexcpException
    {
        for (int i = 0; i < keyVector.size(); i++)
        {
            bufferRange r = (bufferRange) keyVector.elementAt(i);
            // Null elements keep their range; copyRange also carries the flags of each value.
            if (kinds[i] != TAG_NULL && r != null)
                keyVector.setElementAt(copyRange(r), i);
        }
        if (data != null)
            data = copyRange(data);
    }

    public int compareTo(btreeKey other) throws dbexcpException
    {
        return compareTo(other, true);
    }

    // 0 when equal; otherwise the sign gives the order and the magnitude is the position (from 1)
    // of the first column that differs. A key that is a leading part of a longer one compares as
    // -(size() + 1).
    public int compareTo(btreeKey other, boolean mediaNotNew) throws dbexcpException
    {
        // A highest key ignores columns: two highest keys are equal, and one is above any other
        // key.
        if (highest || other.highest)
        {
            if (highest && other.highest)
                return 0;
            return highest ? 1 : -1;
        }
        int n1 = keyVector.size();
        int n2 = other.keyVector.size();
        int n = (n1 < n2) ? n1 : n2;
        for (int i = 0; i < n; i++)
        {
            int r = compareElement(i, other);
            if (r != 0)
                return (r < 0) ? -(i + 1) : (i + 1);
        }
        if (n1 == n2)
            return 0;
        // E.g. a 2-column key equal to the first two columns of a 3-column key gives -3; reversed,
        // 3.
        return (n1 < n2) ? -(n1 + 1) : (n2 + 1);
    }

    // Number of the first column (from 1) that differs from the other key; 0 when the keys are
    // equal.
    public int compareToAndIndex(btreeKey other, boolean mediaNotNew) throws dbexcpException
    {
        // E.g. -3 and 3 both give 3; the order is lost.
        return Math.abs(compareTo(other, mediaNotNew));
    }

    // True when the other key begins with all the columns of this key.
    public boolean isSubkey(btreeKey other) throws dbexcpException
    {
        // A highest key neither is a subkey nor has one.
        if (highest || other.highest)
            return false;
        int n = keyVector.size();
        // A key with no columns is a subkey of every key that is not highest.
        if (other.keyVector.size() < n)
            return false;
        for (int i = 0; i < n; i++)
            if (compareElement(i, other) != 0)
                return false;
        return true;
    }

    // The key then compares above every other key.
    public void convertToHighestKey()
    {
        highest = true;
    }

    public boolean isDuplicateKey()
    {
        return duplicate;
    }

    public void clearDuplicateKey()
    {
        duplicate = false;
    }

    // Copies the descending flags of this key's columns to the same columns of the target.
    public void copyComplimentedFlags(btreeKey target)
    {
        // The flag is overwritten, so a column not descending here clears it in the target.
        int n = Math.min(keyVector.size(), target.keyVector.size());
        for (int i = 0; i < n; i++)
            target.complimented[i] = isDescending(i);
    }

    // The buffer row locks are taken on: the last keyColumnCount columns of the key (the row
    // pointer of a non-clustered index, the primary key columns otherwise); the whole key when the
    // count is 0 or larger than the key. A single column is returned as a copy of its value.
    public bufferRange generateLockKeyBuffer(short keyColumnCount) throws dbexcpException
    {
        int n = keyVector.size();
        int count = keyColumnCount;
        // E.g. on a 3-column key a count of 1 takes the last column only; 0 or 5 take all three.
        if (count <= 0 || count > n)
            count = n;
        int first = n - count;
        if (count == 1)
        {
            bufferRange r = (bufferRange) keyVector.elementAt(first);
            // A null single column gives an empty buffer, not one flagged null.
            if (isNullAt(first))
                return new bufferRange(new byte[0]);
            return copyRange(r);
        }
        int length = 0;
        for (int i = first; i < n; i++)
            length += 2 + elementLength(i);
        byte[] b = new byte[length];
        int pos = 0;
        for (int i = first; i < n; i++)
        {
            int len = elementLength(i);
            putShortAt(b, pos, (short) len);
            pos += 2;
            if (len > 0)
            {
                bufferRange r = (bufferRange) keyVector.elementAt(i);
                System.arraycopy(r.getDataBlock(), r.getAbsOffset(), b, pos, len);
                pos += len;
            }
        }
        return new bufferRange(b);
    }

    // Marks the character columns, and gives them the collator of the index locale if it has
    // one.
    public void localizeKey(btreeControlPage controlPage) throws dbexcpException
    {
        Locale locale = controlPage.getLocale();
        Collator collator = null;
        int n = keyVector.size();
        for (int i = 0; i < n; i++)
        {
            // Only buffer elements are marked; numeric columns never use a collator.
            if (kinds[i] == TAG_BUFFER && isCharacterType(controlPage.getType(i)))
            {
                charBuf[i] = true;
                if (locale != null)
                {
                    // Made once per call and shared by all character columns of the key.
                    if (collator == null)
                        collator = Collator.getInstance(locale);
                    collators[i] = collator;
                }
            }
        }
    }

    // Marks the descending columns (sort type 0 in the control page).
    public void setDescending(btreeControlPage controlPage) throws dbexcpException
    {
        int n = keyVector.size();
        for (int i = 0; i < n; i++)
            if (controlPage.getSortType(i) == SORT_DESCENDING)
                complimented[i] = true;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[");
        if (highest)
            sb.append("HIGHEST ");
        for (int i = 0; i < keyVector.size(); i++)
        {
            if (i > 0)
                sb.append(',');
            if (isNullAt(i))
            {
                sb.append("null");
                continue;
            }
            bufferRange r = (bufferRange) keyVector.elementAt(i);
            byte[] b = r.getDataBlock();
            for (int j = 0; j < r.getLength(); j++)
            {
                int v = b[r.getAbsOffset() + j] & 0xFF;
                sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 15, 16));
            }
        }
        if (hasPageId)
            sb.append(" ->").append(pageId);
        if (data != null)
            sb.append(" data=").append(data.getLength());
        sb.append(']');
        return sb.toString();
    }

    //
    // image of the key
    //

    boolean hasPageId()
    {
        return hasPageId;
    }

    boolean isHighestKey()
    {
        return highest;
    }

    // Bytes of the stored image.
    int getImageSize()
    {
        int size = IMAGE_HEADER_SIZE;
        if (hasPageId)
            size += 4;
        int n = keyVector.size();
        for (int i = 0; i < n; i++)
        {
            // One tag byte per element, nulls included.
            size++;
            switch (isNullAt(i) ? TAG_NULL : kinds[i])
            {
            case TAG_NULL:
                break;
            case TAG_SHORT:
                size += 2;
                break;
            case TAG_INT:
                size += 4;
                break;
            case TAG_LONG:
                size += 8;
                break;
            default:
                // Buffers add a 2-byte length. E.g. a page id, an int and a 5-byte buffer: 2 + 4 +
                // (1+4) + (1+2+5) = 19.
                size += 2 + ((bufferRange) keyVector.elementAt(i)).getLength();
                break;
            }
        }
        if (storesData())
            size += 2 + data.getLength();
        return size;
    }

    // Writes the image at pos; returns the position after it.
    int writeImage(byte[] b, int pos)
    {
        int flags = 0;
        if (highest)
            flags |= FLAG_HIGHEST;
        if (hasPageId)
            flags |= FLAG_PAGE_ID;
        if (storesData())
            flags |= FLAG_DATA;
        int n = keyVector.size();
        b[pos++] = (byte) flags;
        // Read back as an unsigned byte, so the count is 0 to 255.
        b[pos++] = (byte) n;
        if (hasPageId)
        {
            putIntAt(b, pos, pageId);
            pos += 4;
        }
        for (int i = 0; i < n; i++)
        {
            byte tag = isNullAt(i) ? TAG_NULL : kinds[i];
            b[pos++] = tag;
            if (tag == TAG_NULL)
                continue;
            bufferRange r = (bufferRange) keyVector.elementAt(i);
            int len = r.getLength();
            // Short, int and long values carry no length; the tag gives it.
            if (tag == TAG_BUFFER)
            {
                putShortAt(b, pos, (short) len);
                pos += 2;
            }
            System.arraycopy(r.getDataBlock(), r.getAbsOffset(), b, pos, len);
            pos += len;
        }
        if (storesData())
        {
            int len = data.getLength();
            putShortAt(b, pos, (short) len);
            pos += 2;
            System.arraycopy(data.getDataBlock(), data.getAbsOffset(), b, pos, len);
            pos += len;
        }
        return pos;
    }

    // Fills the key from an image at pos. With copy set the values get their own bytes, otherwise
    // they point into b. Data is read only when includeData is set.
    void readImage(byte[] b, int pos, boolean includeData, boolean copy) throws dbexcpException
    {
        // Clears flags, collators and data left from earlier content.
        reinitialize();
        if (copy)
        {
            // Exactly the image bytes are copied, and parsing restarts at 0 in the copy.
            int size = imageSizeAt(b, pos);
            byte[] own = new byte[size];
            System.arraycopy(b, pos, own, 0, size);
            b = own;
            pos = 0;
        }
        int flags = b[pos++] & 0xFF;
        int n = b[pos++] & 0xFF;
        highest = (flags & FLAG_HIGHEST) != 0;
        if ((flags & FLAG_PAGE_ID) != 0)
        {
            pageId = getIntAt(b, pos);
            hasPageId = true;
            pos += 4;
        }
        for (int i = 0; i < n; i++)
        {
            byte tag = b[pos++];
            int len;
            switch (tag)
            {
            case TAG_NULL:
                // An empty range flagged null, so isNullAt and a later write treat it as TAG_NULL
                // again.
                bufferRange nullRange = new bufferRange(new byte[0]);
                nullRange.setNull(true);
                addElement(nullRange, TAG_NULL);
                continue;
            case TAG_SHORT:
                len = 2;
                break;
            case TAG_INT:
                len = 4;
                break;
            case TAG_LONG:
                len = 8;
                break;
            case TAG_BUFFER:
                len = getShortAt(b, pos) & 0xFFFF;
                pos += 2;
                break;
            default:
                throw new dbexcpException(25033, " Bad stored btree key ");
            }
            addElement(new bufferRange(b, pos, len), tag);
            pos += len;
        }
        // Without includeData the data bytes are left unread and the key has no data.
        if ((flags & FLAG_DATA) != 0 && includeData)
        {
            int len = getShortAt(b, pos) & 0xFFFF;
            pos += 2;
            // Points into b, or into the copy when copy is set.
            data = new bufferRange(b, pos, len);
        }
    }

    // Size of the image stored at pos.
    static int imageSizeAt(byte[] b, int start) throws dbexcpException
    {
        int pos = start;
        int flags = b[pos++] & 0xFF;
        int n = b[pos++] & 0xFF;
        if ((flags & FLAG_PAGE_ID) != 0)
            pos += 4;
        for (int i = 0; i < n; i++)
        {
            byte tag = b[pos++];
            switch (tag)
            {
            case TAG_NULL:
                break;
            case TAG_SHORT:
                pos += 2;
                break;
            case TAG_INT:
                pos += 4;
                break;
            case TAG_LONG:
                pos += 8;
                break;
            case TAG_BUFFER:
                pos += 2 + (getShortAt(b, pos) & 0xFFFF);
                break;
            default:
                throw new dbexcpException(25033, " Bad stored btree key ");
            }
        }
        // Data is counted even when readImage skips it, so the size covers the whole image.
        if ((flags & FLAG_DATA) != 0)
            pos += 2 + (getShortAt(b, pos) & 0xFFFF);
        return pos - start;
    }

    //
    // private helpers
    //

    // Data is stored only on leaf entries, which carry no child page id.
    private boolean storesData()
    {
        // A data range flagged null counts as no data.
        return (data != null) && !data.isNull() && !hasPageId;
    }

    private void addElement(bufferRange element, byte kind)
    {
        int pos = keyVector.size();
        if (pos >= kinds.length)
        {
            // The four arrays always keep the same length; keyVector grows on its own.
            int newLength = kinds.length * 2;
            byte[] k = new byte[newLength];
            System.arraycopy(kinds, 0, k, 0, kinds.length);
            kinds = k;
            boolean[] c = new boolean[newLength];
            System.arraycopy(complimented, 0, c, 0, complimented.length);
            complimented = c;
            Collator[] cl = new Collator[newLength];
            System.arraycopy(collators, 0, cl, 0, collators.length);
            collators = cl;
            boolean[] cb = new boolean[newLength];
            System.arraycopy(charBuf, 0, cb, 0, charBuf.length);
            charBuf = cb;
        }
        // Flags and collator start cleared; localizeKey and setDescending set them afterwards.
        kinds[pos] = kind;
        complimented[pos] = false;
        collators[pos] = null;
        charBuf[pos] = false;
        keyVector.addElement(element);
    }

    private int elementLength(int i)
    {
        if (isNullAt(i))
            return 0;
        return ((bufferRange) keyVector.elementAt(i)).getLength();
    }

    private Collator getCollator(int i)
    {
        if (collators[i] != null)
            return collators[i];
        bufferRange r = (bufferRange) keyVector.elementAt(i);
        return (r == null) ? null : r.getCollator();
    }

    // Order of the values at position i, as bufferRange.compareTo orders them: nulls first;
    // character values through a collator (trailing blanks ignored) or padded with blanks;
    // other values byte by byte, the shorter first. Descending columns reverse the null order,
    // the collator order and the shorter-first rule; their bytes are stored complemented.
    private int compareElement(int i, btreeKey other) throws dbexcpException
    {
        // Descending if either key says so, so a probe key without flags orders like a stored one.
        boolean descending = isDescending(i) || other.isDescending(i);
        boolean null1 = isNullAt(i);
        boolean null2 = other.isNullAt(i);
        if (null1 || null2)
        {
            if (null1 && null2)
                return 0;
            int result = null1 ? -1 : 1;
            // Nulls come first, or last in a descending column.
            return descending ? -result : result;
        }
        bufferRange r1 = (bufferRange) keyVector.elementAt(i);
        bufferRange r2 = (bufferRange) other.keyVector.elementAt(i);
        byte k1 = kinds[i];
        byte k2 = other.kinds[i];
        // Numeric kinds compare by value across sizes, e.g. short -1 below int 0; if either side
        // is a buffer the bytes are compared.
        if (k1 != TAG_BUFFER && k2 != TAG_BUFFER)
        {
            long v1 = numericValue(r1, k1);
            long v2 = numericValue(r2, k2);
            return (v1 < v2) ? -1 : ((v1 == v2) ? 0 : 1);
        }
        // This key's collator first, then the other key's.
        Collator collator = getCollator(i);
        if (collator == null)
            collator = other.getCollator(i);
        if (collator != null)
        {
            // Trailing blanks are dropped, so "ab" equals "ab  ".
            int result = collator.compare(trimBlanks(r1.convertToString()),
                                          trimBlanks(r2.convertToString()));
            return descending ? -result : result;
        }
        byte[] b1 = r1.getDataBlock();
        byte[] b2 = r2.getDataBlock();
        int o1 = r1.getAbsOffset();
        int o2 = r2.getAbsOffset();
        int l1 = r1.getLength();
        int l2 = r2.getLength();
        int common = (l1 < l2) ? l1 : l2;
        // Bytes compare unsigned, so 0x80 sorts above 0x7F.
        for (int j = 0; j < common; j++)
        {
            int c1 = b1[o1 + j] & 0xFF;
            int c2 = b2[o2 + j] & 0xFF;
            if (c1 != c2)
                return (c1 < c2) ? -1 : 1;
        }
        if (l1 == l2)
            return 0;
        if (isCharBuf(i) || other.isCharBuf(i))
        {
            // the shorter value counts as padded with blanks
            int pad = descending ? (~PAD & 0xFF) : PAD;
            if (l1 > l2)
            {
                // E.g. "ab!" is above "ab", since 0x21 > 0x20; "ab" followed by 0x09 is below
                // "ab".
                for (int j = common; j < l1; j++)
                {
                    int c = b1[o1 + j] & 0xFF;
                    if (c != pad)
                        return (c < pad) ? -1 : 1;
                }
            }
            else
            {
                for (int j = common; j < l2; j++)
                {
                    int c = b2[o2 + j] & 0xFF;
                    if (c != pad)
                        return (pad < c) ? -1 : 1;
                }
            }
            // Only pad bytes beyond the shorter value: equal.
            return 0;
        }
        // Non-character values: the shorter first, last when descending.
        int result = (l1 < l2) ? -1 : 1;
        return descending ? -result : result;
    }

    private boolean isDescending(int i)
    {
        // A flag on the key or on the range itself counts.
        if (complimented[i])
            return true;
        bufferRange r = (bufferRange) keyVector.elementAt(i);
        return (r != null) && r.isComplimented();
    }

    private boolean isCharBuf(int i)
    {
        if (charBuf[i])
            return true;
        bufferRange r = (bufferRange) keyVector.elementAt(i);
        return (r != null) && r.isCharBuf();
    }

    private static String trimBlanks(String s)
    {
        int end = s.length();
        // Only ' ' is trimmed, and only at the end.
        while (end > 0 && s.charAt(end - 1) == ' ')
            end--;
        return s.substring(0, end);
    }

    private static long numericValue(bufferRange r, byte kind)
    {
        byte[] b = r.getDataBlock();
        int off = r.getAbsOffset();
        switch (kind)
        {
        case TAG_SHORT:
            // Sign-extended, so negative values order below positive ones of any size.
            return getShortAt(b, off);
        case TAG_INT:
            return getIntAt(b, off);
        default:
            // Covers TAG_LONG; the low word is masked so its sign does not spread into the high
            // word.
            return ((long) getIntAt(b, off) << 32) | (getIntAt(b, off + 4) & 0xFFFFFFFFL);
        }
    }

    private static boolean isCharacterType(int sqlType)
    {
        // CHAR, VARCHAR, LONGVARCHAR
        return (sqlType == 1) || (sqlType == 12) || (sqlType == -1);
    }

    private static bufferRange copyRange(bufferRange r)
    {
        // All flags are kept so the copy compares and writes like the original.
        byte[] b = new byte[r.getLength()];
        System.arraycopy(r.getDataBlock(), r.getAbsOffset(), b, 0, b.length);
        bufferRange copy = new bufferRange(b);
        copy.setNull(r.isNull());
        copy.setCollator(r.getCollator());
        copy.setComplimented(r.isComplimented());
        copy.setCharBufFlag(r.isCharBuf());
        copy.setIndirect(r.isIndirect());
        return copy;
    }

    static void putShortAt(byte[] b, int pos, short value)
    {
        b[pos] = (byte) (value >> 8);
        b[pos + 1] = (byte) value;
    }

    static short getShortAt(byte[] b, int pos)
    {
        // Sign-extended by the cast; lengths are masked with 0xFFFF by callers to read 0 to 65535.
        return (short) (((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF));
    }

    static void putIntAt(byte[] b, int pos, int value)
    {
        b[pos] = (byte) (value >> 24);
        b[pos + 1] = (byte) (value >> 16);
        b[pos + 2] = (byte) (value >> 8);
        b[pos + 3] = (byte) value;
    }

    static int getIntAt(byte[] b, int pos)
    {
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16)
            | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
    }
}
