package com.taldevex.table;

import java.util.BitSet;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnManager;

// A page holding row fields; base of the row header page and the row extent page.
//
// Layout: the page links of the data page, then (row header page only) the page header
// (tableRowHeaderPageHdr), then the field area up to the end of the page. The field area is
// a sequence of fields (see tableField); an empty area is one free field.
public class tableRowPage extends dpageDataPage
{
    // Change flag of a page, read and cleared by the page group.
    public static class PageState
    {
        private boolean changed = false;

        public boolean isChanged()
        {
            return changed;
        }

        public void setChanged(boolean changed)
        {
            this.changed = changed;
        }
    }

    // the fields of this page; the row header page uses it directly
    tablePageFieldArea fieldArea = null;

    // bytes of the page header in front of the field area
    private int areaHeaderSize = 0;

    // set once the field map of the area is set up
    private boolean mapReady = false;

    // field map shared by the pages of a row group (the one of the row header page)
    private Object owner = null;

    // index of this page in its row group; 0 for the row header page
    private int pageIndex = 0;

    // set when every field of the page has been seen by the field area
    private boolean allFieldsLoaded = false;

    private PageState pageState = new PageState();

    // row numbers whose header field is registered on this page
    private BitSet rows = new BitSet();

    public tableRowPage(int pageId) throws dbexcpException
    {
        super(pageId);
        // the row header page maps its areas itself, behind its page header
        if (!(this instanceof tableRowHeaderPage))
            locateAreas(0);
    }

    // Map the field area behind a page header of the given size; returns the header range.
    protected bufferRange locateAreas(int headerSize) throws dbexcpException
    {
        bufferRange usable = super.getUsableRange();
        // The field area is the usable range less the header: 4000 usable bytes and a 12-byte
        // header leave 3988 bytes at offset 12.
        areaHeaderSize = headerSize;
        bufferRange header = new bufferRange(usable.getDataBlock(), usable.getAbsOffset(),
            headerSize);
        fieldArea = new tablePageFieldArea(usable.getDataBlock(),
            usable.getAbsOffset() + headerSize, usable.getLength() - headerSize);
        fieldArea.setRowPage(this);
        // A new area starts with no map, nothing loaded and no rows registered, so old state never
        // carries over.
        mapReady = false;
        allFieldsLoaded = false;
        rows = new BitSet();
        // the row header page sizes its map by its row count, so its header must be there
        if (!(this instanceof tableRowHeaderPage) || ((tableRowHeaderPage) this).header != null)
            ensureFieldMap();
        return header;
    }

    // Bytes of a page in front of the field area of an extent page: the core page header and
    // the page links (two ints).
    static int getPageOverhead()
    {
        // No page header is counted, so this is the extent page figure; a row header page has
        // another tableRowHeaderPageHdr.sizeOf() bytes in front.
        return coreHeaderSize + 8;
    }

    // Make the field area one free space; logged for redo (record type 12) unless the
    // database is recovering.
    public void initialize() throws dbexcpException
    {
        prepareForModify();
        formatFieldArea();
        // Redo reaches here through redoInitialize, so no new record is written while recovering.
        if (!sessionManager.getCurrentDatabase().getFileIdMapManager().getRecovery())
        {
            tableLog log = new tableLog();
            log.writeRedoLog(this, (byte) 12,
                transxnManager.getTxnManager().getCurrentTransaction());
        }
    }

    // Write an empty field area and map it.
    void formatFieldArea() throws dbexcpException
    {
        bufferRange usable = super.getUsableRange();
        formatArea(usable.getDataBlock(), usable.getAbsOffset() + areaHeaderSize,
            usable.getLength() - areaHeaderSize);
        // Mapped again after formatting, so the field map is built from the new free fields.
        locateAreas(areaHeaderSize);
    }

    public void redoInitialize() throws dbexcpException
    {
        prepareForModify();
        initialize();
    }

    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        super.synchronizeDataBlock(mode);
        // new contents: the field area starts over
        if (mode == 0 || mode == 2)
        {
            // An area not yet mapped needs no reset; ensureFieldMap maps it on first use.
            if (fieldArea != null)
                locateAreas(areaHeaderSize);
        }
    }

    public void resetAllAreas()
    {
        // With a null area, the next ensureFieldMap maps the page again from scratch.
        fieldArea = null;
        mapReady = false;
        super.resetAllAreas();
    }

    public String toString()
    {
        return super.toString() + ((fieldArea == null) ? "" : fieldArea.toString());
    }

    // Join the row group of the owner (the field map of its row header page) at the index.
    public void setOwner(Object owner, int pageIndex) throws dbexcpException
    {
        // The index is stored even when the owner does not change.
        this.pageIndex = pageIndex;
        ensureFieldMap();
        // the row header page keeps its own map
        if (this instanceof tableRowHeaderPage || owner == null
            || owner == fieldArea.getFieldMap())
            return;
        // another map: the fields of the page are registered again in the new one
        if (fieldArea.getFieldMap() != null)
        {
            // owner is cleared first, so that ensureFieldMap builds the page's own map and does
            // not take the old shared one.
            this.owner = null;
            locateAreas(areaHeaderSize);
            ensureFieldMap();
        }
        this.owner = owner;
        fieldArea.setFieldMap(owner);
    }

    public Object getOwner() throws dbexcpException
    {
        ensureFieldMap();
        return fieldArea.getFieldMap();
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public PageState getPageState()
    {
        // The area's modified flag is moved into the page state and cleared, so each change is
        // reported once; the state stays changed until the caller clears it.
        if (fieldArea != null && fieldArea.isModified())
        {
            pageState.setChanged(true);
            fieldArea.setModified(false);
        }
        return pageState;
    }

    // The page layout above records no remapping of page ids: a page is never remapped, and an
    // id stands for itself.
    public boolean isRemapped() throws dbexcpException
    {
        return false;
    }

    public int remapPageId(int pageId) throws dbexcpException
    {
        return pageId;
    }

    public void setAllFieldsLoaded(boolean loaded)
    {
        allFieldsLoaded = loaded;
    }

    // Take the reorg latch exclusively on top of the shared one this thread holds.
    public boolean tryUpgradeReorgLatch() throws dbexcpException
    {
        return tryGetReorgLatch((byte) 2);
    }

    // Give back the exclusive reorg latch taken by tryUpgradeReorgLatch.
    public void downgradeReorgLatch() throws dbexcpException
    {
        releaseReorgLatch();
    }

    public void registerRow(int rowNumber) throws dbexcpException
    {
        // Negative row numbers are ignored, since BitSet would throw on them.
        if (rowNumber >= 0)
            rows.set(rowNumber);
    }

    public void unregisterRow(int rowNumber) throws dbexcpException
    {
        if (rowNumber >= 0)
            rows.clear(rowNumber);
    }

    // The field array of a row (see tablePageFieldArea), loading its header if needed; null
    // when the row has no header.
    public int[] getFieldArea(int rowNumber) throws dbexcpException
    {
        ensureFieldMap();
        return fieldArea.getPageArray(rowNumber, true);
    }

    // Register the fields of the row stored on this page.
    public void mapRowFields(int rowNumber) throws dbexcpException
    {
        ensureFieldMap();
        fieldArea.ensureSpace(rowNumber);
    }

    // Locate a field of a row on this page and load it.
    public boolean findField(int rowNumber, tableField field) throws dbexcpException
    {
        ensureFieldMap();
        return fieldArea.insertField(rowNumber, field);
    }

    // Locate and load a field of a row that must be on this page.
    public void loadField(int rowNumber, tableField field) throws dbexcpException
    {
        // A field that is missing here is an error, not a false result.
        if (!findField(rowNumber, field))
            throw new dbexcpException(65001);
    }

    // Load the field stored at the offset of the field area.
    public void readField(tableField field, int offset) throws dbexcpException
    {
        ensureFieldMap();
        fieldArea.loadFieldAt(field, offset);
    }

    // Store the field on this page; false when it does not fit. On success the field is
    // attached to its stored bytes.
    public boolean insertField(tableField field) throws dbexcpException
    {
        ensureFieldMap();
        int length = field.getRequiredLength();
        // an extent page is the largest room a field gets: a longer one fits nowhere
        if (!(this instanceof tableRowHeaderPage)
            && (length > fieldArea.getLength() || length > tableField.LENGTH_MASK))
            throw new dbexcpException(25033, "a field of " + length
                + " bytes does not fit in a page of " + getPageSize() + " bytes");
        // Every field is loaded first, so the space check sees the whole page.
        loadAllFields();
        if (!fieldArea.isSpaceAvailable(length))
            return false;
        // The page is prepared for change only once the field is known to fit.
        prepareForModify();
        if (!fieldArea.addField(field))
            return false;
        int offset = fieldArea.getFieldOffset(field.getRowNumber(), field.getFieldNumber());
        // A negative offset leaves the field unattached, yet the call still reports success.
        if (offset >= 0)
        {
            fieldArea.getField(field, offset);
            field.setRowPage(this);
        }
        return true;
    }

    // Free a stored field of this page.
    public void removeField(tableField field) throws dbexcpException
    {
        ensureFieldMap();
        prepareForModify();
        fieldArea.freeField(field);
    }

    // Free a stored field of this page, with the field array of its row.
    public void removeField(tableField field, int[] fieldArea) throws dbexcpException
    {
        ensureFieldMap();
        prepareForModify();
        this.fieldArea.releaseField(field, fieldArea);
    }

    public boolean isSpaceAvailable(int length) throws dbexcpException
    {
        ensureFieldMap();
        loadAllFields();
        return fieldArea.isSpaceAvailable(length);
    }

    // Number of free fields on the page.
    public int getFreeSpaceCount() throws dbexcpException
    {
        ensureFieldMap();
        loadAllFields();
        return fieldArea.getNumberOfFreeFields();
    }

    // A row number at or below the last row number that no row uses; -1 when there is none.
    public int getFreeRowSlot() throws dbexcpException
    {
        // Only a row header page hands out row numbers.
        if (!(this instanceof tableRowHeaderPage))
            return -1;
        ensureFieldMap();
        loadAllFields();
        int last = ((tableRowHeaderPage) this).getLastRowNumber();
        // Row numbers start at 1. With last row 5 and rows 1, 2 and 4 registered, 3 is returned;
        // with all of them registered, -1.
        for (int i = 1; i <= last; ++i)
        {
            if (!rows.get(i))
                return i;
        }
        return -1;
    }

    // The row number is no longer used: getFreeRowSlot may hand it out again.
    public void markRowFree(int rowNumber) throws dbexcpException
    {
        unregisterRow(rowNumber);
    }

    // The header of the row on the row header page counts no fields, so the row is no longer
    // read (tableRowPageGroup.getRow); its update sequence number stays.
    public void clearRowHeader(int rowNumber) throws dbexcpException
    {
        // The cast throws on any page but a row header page.
        tableRowHeaderPage page = (tableRowHeaderPage) this;
        tableRowHeader header = page.getRowHeader(rowNumber);
        if (header != null)
            page.updateRowHeader(rowNumber, -header.getNumberOfFields(),
                header.getUpdateSequenceNumber());
    }

    // One row fewer on the row header page.
    public void decrementRowCount() throws dbexcpException
    {
        if (this instanceof tableRowHeaderPage)
        {
            prepareForModify();
            ((tableRowHeaderPage) this).removeRow();
        }
    }

    // Let the field area see every field of the page.
    private void loadAllFields() throws dbexcpException
    {
        // Skipped once setAllFieldsLoaded(true) has been called.
        if (!allFieldsLoaded)
            fieldArea.ensureSpace(0);
    }

    // Set up the field map of the area on first use.
    private void ensureFieldMap() throws dbexcpException
    {
        if (fieldArea == null)
        {
            // header is still null inside this locateAreas call, so locateAreas does not build the
            // map; it is built below.
            if (this instanceof tableRowHeaderPage)
                ((tableRowHeaderPage) this).header =
                    new tableRowHeaderPageHdr(locateAreas(tableRowHeaderPageHdr.sizeOf()));
            else
                locateAreas(areaHeaderSize);
        }
        if (mapReady)
            return;
        // a page never formatted (all zero) is taken as empty
        byte[] data = fieldArea.getDataBlock();
        int off = fieldArea.getAbsOffset();
        // The 2-byte check needs an area of at least one length word.
        if (fieldArea.getLength() >= 2 && data[off] == 0 && data[off + 1] == 0)
            formatArea(data, off, fieldArea.getLength());
        fieldArea.initFieldMap();
        // A page in a group takes the shared map after its own has been built.
        if (owner != null && !(this instanceof tableRowHeaderPage))
            fieldArea.setFieldMap(owner);
        mapReady = true;
    }

    // Write free fields over the area.
    private static void formatArea(byte[] data, int offset, int length)
    {
        // Zeroed first, so every byte between length words reads as zero.
        for (int i = 0; i < length; ++i)
            data[offset + i] = 0;
        int pos = offset;
        int left = length;
        // An area under 2 bytes gets no field at all, and the last odd byte stays zero.
        while (left >= 2)
        {
            // A piece never exceeds LENGTH_MASK, the largest length a field can tell.
            int piece = (left > tableField.LENGTH_MASK) ? tableField.LENGTH_MASK : left;
            // do not leave a piece too small to hold a length
            if (left - piece == 1)
                piece--;
            int word = piece | tableField.FREE_FLAG;
            data[pos] = (byte) (word >>> 8);
            data[pos + 1] = (byte) word;
            pos += piece;
            left -= piece;
        }
    }
}
