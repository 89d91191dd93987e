package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

import java.util.Locale;

// Control page of a btree: counters, statistics, column types and locale of the index.
//
// The next page of the control page is the root page. The fields follow the data page header,
// big-endian, and are read and written in place:
//   int   version number
//   int   index level (tree depth)
//   int   number of pages
//   int   number of leaf pages
//   int   number of entries (set by sorted creation)
//   int   number of internal pages (set by sorted creation)
//   int   write operation counter
//   short number of selectivity factors, then MAX_COLUMNS ints
//   short number of column types, then MAX_COLUMNS shorts (SQL types)
//   short number of sort types, then MAX_COLUMNS bytes (0 descending, 1 ascending)
//   locale: language, country and variant, each a byte length and at most LOCALE_PART bytes;
//   a language of length 0 means no locale
public class btreeControlPage extends dpageDataPage
{
    // version written by new indexes
    static final int CURRENT_VERSION = 45;
    /**
     * Each of the selectivity, type and sort lists reserves room for 64 columns, whatever its
     * count says.
     */
    static final int MAX_COLUMNS = 64;
    /**
     * Bytes per locale part after its length byte.
     */
    private static final int LOCALE_PART = 15;

    private static final int VERSION = 0;
    private static final int INDEX_LEVEL = 4;
    private static final int PAGES = 8;
    private static final int LEAF_PAGES = 12;
    private static final int ENTRIES = 16;
    private static final int INTERNAL_PAGES = 20;
    private static final int WRITE_OPS = 24;
    private static final int SF_COUNT = 28;
    /**
     * Worked offsets: SF_LIST 30, TYPE_COUNT 286, TYPE_LIST 288, SORT_COUNT 416, SORT_LIST 418.
     */
    private static final int SF_LIST = SF_COUNT + 2;
    private static final int TYPE_COUNT = SF_LIST + 4 * MAX_COLUMNS;
    private static final int TYPE_LIST = TYPE_COUNT + 2;
    private static final int SORT_COUNT = TYPE_LIST + 2 * MAX_COLUMNS;
    private static final int SORT_LIST = SORT_COUNT + 2;
    /**
     * LOCALE is 482; three 16-byte parts make CONTROL_SIZE 530.
     */
    private static final int LOCALE = SORT_LIST + MAX_COLUMNS;
    // size of the fields
    static final int CONTROL_SIZE = LOCALE + 3 * (1 + LOCALE_PART);

    // locale read from the page, once
    private Locale locale = null;
    /**
     * Cleared whenever the page bytes are replaced from elsewhere, so getLocale reads them again.
     */
    private boolean localeRead = false;

    public btreeControlPage(int pageId) throws dbexcpException
    {
        super(pageId);
    }

    // A control page of an empty index.
    public void initialize() throws dbexcpException
    {
        bufferRange r = getUsableRange();
        byte[] b = r.getDataBlock();
        int off = r.getAbsOffset();
        // Zeroing leaves every count at 0 and a locale length of 0, which means no locale.
        for (int i = 0; i < CONTROL_SIZE; i++)
            b[off + i] = 0;
        putInt(VERSION, CURRENT_VERSION);
        putSortCount(0);
        locale = null;
        localeRead = true;
    }

    // Counts one more real write operation on the index.
    public void initRanges() throws dbexcpException
    {
        putInt(WRITE_OPS, getInt(WRITE_OPS) + 1);
    }

    // Logged with field type 4: adds pageDelta pages, of which leafPageDelta are leaves (for
    // example 2 pages, 1 leaf after a leaf root split).
    public void adjustField(int field, int delta) throws dbexcpException
    {
        adjustPageCounts(field, delta);
    }

    public void adjustPageCounts(int pageDelta, int leafPageDelta) throws dbexcpException
    {
        putInt(PAGES, getInt(PAGES) + pageDelta);
        putInt(LEAF_PAGES, getInt(LEAF_PAGES) + leafPageDelta);
    }

    // Logged with field type 5: the tree got one level deeper.
    public void doneSetFields() throws dbexcpException
    {
        putInt(INDEX_LEVEL, getInt(INDEX_LEVEL) + 1);
    }

    // A key changed the number of distinct values of the key prefixes from position + 1 columns
    // on.
    public void incUpdSF(int position, int delta) throws dbexcpException
    {
        // Only counted factors change. Example: position 1 with 3 factors adds delta to factors 1
        // and 2; a position at or past the count changes nothing.
        int count = getShort(SF_COUNT);
        if (position < 0)
            return;
        for (int i = position; i < count; i++)
            putInt(SF_LIST + 4 * i, getInt(SF_LIST + 4 * i) + delta);
    }

    public int getIndexLevel() throws dbexcpException
    {
        return getInt(INDEX_LEVEL);
    }

    public int getLeafPages() throws dbexcpException
    {
        return getInt(LEAF_PAGES);
    }

    public int getPages() throws dbexcpException
    {
        return getInt(PAGES);
    }

    public int[] getSFList() throws dbexcpException
    {
        int count = getShort(SF_COUNT);
        int[] list = new int[count];
        for (int i = 0; i < count; i++)
            list[i] = getInt(SF_LIST + 4 * i);
        return list;
    }

    public int getVersionNumber() throws dbexcpException
    {
        return getInt(VERSION);
    }

    public int getWriteOpCounter() throws dbexcpException
    {
        return getInt(WRITE_OPS);
    }

    // Depth and page count of a tree whose pages are all leaves (a new tree: 1 and 1).
    public void setControlFields(int indexLevel, int pageCount) throws dbexcpException
    {
        putInt(INDEX_LEVEL, indexLevel);
        putInt(PAGES, pageCount);
        putInt(LEAF_PAGES, pageCount);
    }

    // Clears the statistics: entries, internal pages, write operations and the selectivity
    // factors.
    public void resetControlFields() throws dbexcpException
    {
        putInt(ENTRIES, 0);
        putInt(INTERNAL_PAGES, 0);
        putInt(WRITE_OPS, 0);
        // Only the counted factors are cleared; the counts, types, sort types and locale stay.
        int count = getShort(SF_COUNT);
        for (int i = 0; i < count; i++)
            putInt(SF_LIST + 4 * i, 0);
    }

    public void setEntryCount(int entryCount) throws dbexcpException
    {
        putInt(ENTRIES, entryCount);
    }

    public void setLeafPageCount(int leafPageCount) throws dbexcpException
    {
        putInt(LEAF_PAGES, leafPageCount);
    }

    public void setInternalPageCount(int internalPageCount) throws dbexcpException
    {
        putInt(INTERNAL_PAGES, internalPageCount);
    }

    public void setSFColCount(int count) throws dbexcpException
    {
        putShort(SF_COUNT, checkCount(count));
    }

    public void setSF(int value, int position) throws dbexcpException
    {
        putInt(SF_LIST + 4 * checkPosition(position), value);
    }

    public void setTypeColCount(int count) throws dbexcpException
    {
        putShort(TYPE_COUNT, checkCount(count));
    }

    public void setType(int type, int position) throws dbexcpException
    {
        putShort(TYPE_LIST + 2 * checkPosition(position), type);
    }

    // SQL type of the key column; 0 when not known.
    public int getType(int position) throws dbexcpException
    {
        // Positions past the stored count read as 0, not as leftover bytes.
        if (position < 0 || position >= getShort(TYPE_COUNT))
            return 0;
        return getShort(TYPE_LIST + 2 * position);
    }

    public void setSortTypeColCount(int count) throws dbexcpException
    {
        putSortCount(checkCount(count));
    }

    public void setSortType(int sortType, int position) throws dbexcpException
    {
        bufferRange r = getUsableRange();
        // No count check here; the count is set separately by setSortTypeColCount.
        r.getDataBlock()[r.getAbsOffset() + SORT_LIST + checkPosition(position)] = (byte) sortType;
    }

    // Sort type of the key column: 0 descending, 1 ascending (also for columns not described).
    public int getSortType(int position) throws dbexcpException
    {
        if (position < 0 || position >= getShort(SORT_COUNT))
            return 1;
        bufferRange r = getUsableRange();
        // The byte is read back signed; the values 0 and 1 are unaffected.
        return r.getDataBlock()[r.getAbsOffset() + SORT_LIST + position];
    }

    public void setLocale(Locale locale) throws dbexcpException
    {
        int pos = LOCALE;
        if (locale == null)
        {
            // A null locale is stored as three empty parts and reads back as null.
            pos = putLocalePart(pos, "");
            pos = putLocalePart(pos, "");
            putLocalePart(pos, "");
        }
        else
        {
            pos = putLocalePart(pos, locale.getLanguage());
            pos = putLocalePart(pos, locale.getCountry());
            putLocalePart(pos, locale.getVariant());
        }
        // The cache keeps the given locale, not the stored bytes, which may be cut to 15 bytes per
        // part.
        this.locale = locale;
        localeRead = true;
    }

    // Locale of the character key columns, or null.
    public Locale getLocale() throws dbexcpException
    {
        if (!localeRead)
        {
            bufferRange r = getUsableRange();
            byte[] b = r.getDataBlock();
            int pos = r.getAbsOffset() + LOCALE;
            String[] parts = new String[3];
            for (int i = 0; i < 3; i++)
            {
                int len = b[pos] & 0xFF;
                // A length over 15 reads as 0, so a bad length byte never reads past its 16-byte
                // slot.
                if (len > LOCALE_PART)
                    len = 0;
                parts[i] = new String(b, pos + 1, len, java.nio.charset.StandardCharsets.ISO_8859_1);
                pos += 1 + LOCALE_PART;
            }
            // An empty language means no locale, even when country or variant bytes are present.
            locale = (parts[0].length() == 0) ? null : new Locale(parts[0], parts[1], parts[2]);
            localeRead = true;
        }
        return locale;
    }

    // Undo of a level change.
    void adjustIndexLevel(int delta) throws dbexcpException
    {
        putInt(INDEX_LEVEL, getInt(INDEX_LEVEL) + delta);
    }

    // A copy of all control fields, for log records and for undoResetHeader.
    public byte[] getControlImage() throws dbexcpException
    {
        bufferRange r = getUsableRange();
        byte[] image = new byte[CONTROL_SIZE];
        // Exactly CONTROL_SIZE bytes, the only image length undoResetHeader accepts.
        System.arraycopy(r.getDataBlock(), r.getAbsOffset(), image, 0, CONTROL_SIZE);
        return image;
    }

    // Puts back control fields copied by getControlImage.
    void putControlImage(byte[] b, int offset) throws dbexcpException
    {
        bufferRange r = getUsableRange();
        System.arraycopy(b, offset, r.getDataBlock(), r.getAbsOffset(), CONTROL_SIZE);
        // The locale bytes may have changed, so the locale is read again on its next use.
        localeRead = false;
    }

    // Puts back the control fields saved before a reset (an image from getControlImage), when
    // the reset is undone.
    public void undoResetHeader(bufferRange schema) throws dbexcpException
    {
        // A wrong-sized image raises 25033 before any byte changes.
        if (schema.getLength() != CONTROL_SIZE)
            throw new dbexcpException(25033, " Bad btree control fields image ");
        prepareForModify();
        putControlImage(schema.getDataBlock(), schema.getAbsOffset());
    }

    // The fields are read again from the page bytes.
    public void synchronizeDataBlock(int accessCode) throws dbexcpException
    {
        super.synchronizeDataBlock(accessCode);
        // Only access code 0 drops the cached locale; other codes keep it.
        if (accessCode == 0)
            localeRead = false;
    }

    public String toString()
    {
        try
        {
            return super.toString() + " control[level=" + getIndexLevel() + " pages=" + getPages()
                + " leaves=" + getLeafPages() + "]";
        }
        catch (dbexcpException e)
        {
            // A failed field read falls back to the plain page text, so toString never throws.
            return super.toString();
        }
    }

    //
    // private helpers
    //

    private int checkCount(int count) throws dbexcpException
    {
        // At most 64 columns, so the fixed lists are never overrun.
        if (count < 0 || count > MAX_COLUMNS)
            throw new dbexcpException(25033, " Too many index columns: " + count + " ");
        return count;
    }

    private int checkPosition(int position) throws dbexcpException
    {
        if (position < 0 || position >= MAX_COLUMNS)
            throw new dbexcpException(25033, " Bad index column position: " + position + " ");
        return position;
    }

    private void putSortCount(int count) throws dbexcpException
    {
        putShort(SORT_COUNT, count);
    }

    private int putLocalePart(int pos, String part) throws dbexcpException
    {
        byte[] s = part.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // Characters outside ISO-8859-1 become the charset's replacement byte; parts are cut to 15
        // bytes.
        int len = Math.min(s.length, LOCALE_PART);
        bufferRange r = getUsableRange();
        byte[] b = r.getDataBlock();
        int off = r.getAbsOffset() + pos;
        b[off] = (byte) len;
        System.arraycopy(s, 0, b, off + 1, len);
        // Always advances a full 16-byte slot, whatever the part's length.
        return pos + 1 + LOCALE_PART;
    }

    private int getInt(int field) throws dbexcpException
    {
        bufferRange r = getUsableRange();
        // Field offsets count from the start of the usable range.
        return btreeKey.getIntAt(r.getDataBlock(), r.getAbsOffset() + field);
    }

    private void putInt(int field, int value) throws dbexcpException
    {
        bufferRange r = getUsableRange();
        btreeKey.putIntAt(r.getDataBlock(), r.getAbsOffset() + field, value);
    }

    private int getShort(int field) throws dbexcpException
    {
        bufferRange r = getUsableRange();
        return btreeKey.getShortAt(r.getDataBlock(), r.getAbsOffset() + field);
    }

    private void putShort(int field, int value) throws dbexcpException
    {
        bufferRange r = getUsableRange();
        // The value is cut to 16 bits; counts up to 64 fit.
        btreeKey.putShortAt(r.getDataBlock(), r.getAbsOffset() + field, (short) value);
    }
}
