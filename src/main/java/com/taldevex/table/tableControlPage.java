package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnManager;

// Control page of a table: row and page counts, page chains, seed ranges and schema.
//
// The page links of the control page chain the row header pages of the table (the control
// page is the head of that circular chain). Stored form after the links (high byte first):
//   long row count
//   int  number of row header pages
//   int  first page of the extent page chain, 0 for none
//   int  first page of the lob page chain, 0 for none
//   long next value of the identity column (its seed), then long its increment; 0 for none
public class tableControlPage extends dpageDataPage
{
    /**
     * Offsets into area are: long row count at 0 to 7, int page count at 8 to 11, extent chain at
     * 12 to 15, lob chain at 16 to 19, long seed at 20 to 27, and long increment at 28 to 35. SIZE
     * 36 is their total.
     */
    private static final int ROW_COUNT = 0;
    private static final int PAGE_COUNT = 8;
    private static final int EXTENT_CHAIN = 12;
    private static final int LOB_CHAIN = 16;
    private static final int SEED = 20;
    private static final int DELTA = 28;
    private static final int SIZE = 36;

    private bufferRange area;

    private long rowCount = 0;
    private int pageCount = 0;
    private int extentPageChain = 0;
    private int lobPageChain = 0;
    private long seed = 0;
    private long delta = 0;

    // row header page that took the last insert; kept in memory only, -1 or 0 for none
    private int rowHeaderPageId = 0;

    public tableControlPage(int pageId) throws dbexcpException
    {
        super(pageId);
        bufferRange usable = super.getUsableRange();
        // area is the first 36 bytes of the usable range, and all stored fields are read and
        // written there.
        area = new bufferRange(usable.getDataBlock(), usable.getAbsOffset(), SIZE);
    }

    // A table without rows and pages; logged for redo.
    public void initialize() throws dbexcpException
    {
        prepareForModify();
        clearFields();
        writeFields();
        // No redo log is written during recovery. redoInitialize repeats the same steps without
        // logging.
        if (!sessionManager.getCurrentDatabase().getFileIdMapManager().getRecovery())
        {
            tableLog log = new tableLog();
            log.writeRedoLog(this, (byte) 12,
                transxnManager.getTxnManager().getCurrentTransaction());
        }
    }

    public void redoInitialize() throws dbexcpException
    {
        prepareForModify();
        clearFields();
        writeFields();
    }

    public void synchronizeDataBlock(int mode) throws dbexcpException
    {
        super.synchronizeDataBlock(mode);
        switch (mode)
        {
            case 0:
                // Mode 0 loads the fields from the page image. rowHeaderPageId is not stored, so
                // it starts again at 0.
                rowCount = area.getLong(ROW_COUNT);
                pageCount = area.getInt(PAGE_COUNT);
                extentPageChain = area.getInt(EXTENT_CHAIN);
                lobPageChain = area.getInt(LOB_CHAIN);
                seed = area.getLong(SEED);
                delta = area.getLong(DELTA);
                rowHeaderPageId = 0;
                break;
            case 1:
                // Mode 1 writes the fields into the page; mode 2 clears them without writing.
                writeFields();
                break;
            case 2:
                clearFields();
                break;
            default:
                break;
        }
    }

    public String toString()
    {
        return "\tTABLE CONTROL PAGE:" + super.toString() + "\n\t\trows: " + rowCount
            + " pages: " + pageCount + " extent chain: " + extentPageChain
            + " lob chain: " + lobPageChain;
    }

    public long getRowCount()
    {
        return rowCount;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public int getFirstExtendPageId() throws dbexcpException
    {
        return extentPageChain;
    }

    public int getLobPageChain()
    {
        return lobPageChain;
    }

    public int getRowHeaderPageId()
    {
        return rowHeaderPageId;
    }

    public void setRowHeaderPageId(int pageId) throws dbexcpException
    {
        rowHeaderPageId = pageId;
    }

    // A new, initialized row header page chained behind the control page, counted and logged
    // in a top action of its own; returned pinned.
    tableRowHeaderPage allocateRowHeaderPage(boolean logOff) throws dbexcpException
    {
        // Allocation, initialization and the count change form one top action, which ends before
        // the page is handed back.
        transxnManager.getTxnManager().setTopAction();
        tableRowHeaderPage page = (tableRowHeaderPage) allocatePage(
            new tableRowHeaderPageFactory());
        page.initialize();
        adjustPageCount(1);
        if (!logOff)
        {
            tableLog log = new tableLog();
            log.writeControlPageIntLog(this, (byte) 2, 1);
        }
        transxnManager.getTxnManager().endTopAction();
        // The next insert tries the new page first.
        rowHeaderPageId = page.getPageId();
        return page;
    }

    // A new extent page at the end of the extent page chain of the table, returned pinned.
    public tableRowExtentPage allocateExtentPage() throws dbexcpException
    {
        tableRowExtentPageFactory factory = new tableRowExtentPageFactory();
        // 0 means no extent chain yet. The first page starts it, and the control page stores its
        // id.
        if (extentPageChain == 0)
        {
            tableRowExtentPage page = (tableRowExtentPage)
                spmgrSpaceManager.getSpaceManager().allocatePage(factory, getPageId(), true);
            putExtentPageChain(page.getPageId());
            tableLog log = new tableLog();
            log.writeControlPageIntLog(this, (byte) 3, page.getPageId());
            return page;
        }
        tableRowExtentPage first = tableStatic.getRowExtentPage(extentPageChain);
        tableRowExtentPage last = first;
        try
        {
            // The chain is circular: the previous page of the first page is the last one, or the
            // first page itself.
            if (first.getPreviousPageId() != first.getPageId())
                last = tableStatic.getRowExtentPage(first.getPreviousPageId());
            return (tableRowExtentPage) last.allocatePage(factory);
        }
        finally
        {
            if (last != first)
                last.releasePage();
            first.releasePage();
        }
    }

    // The row header page has no room left: the next insert looks for another page.
    public void markPageFull(tableRowHeaderPage page, boolean log) throws dbexcpException
    {
        // -1 makes the next insertRow pick another page. Marking a page other than the kept one
        // changes nothing.
        if (rowHeaderPageId == page.getPageId())
            rowHeaderPageId = -1;
    }

    public void adjustRowCount(int delta) throws dbexcpException
    {
        // prepareForModify comes before the field change, and writeFields copies the fields into
        // the page, so the page and the fields agree.
        prepareForModify();
        rowCount += delta;
        writeFields();
    }

    public void adjustPageCount(int delta) throws dbexcpException
    {
        prepareForModify();
        pageCount += delta;
        writeFields();
    }

    // Write the counts into the page.
    public void syncCounts() throws dbexcpException
    {
        prepareForModify();
        writeFields();
    }

    public void putExtentPageChain(int pageId) throws dbexcpException
    {
        prepareForModify();
        extentPageChain = pageId;
        writeFields();
    }

    public void putLobPageChain(int pageId) throws dbexcpException
    {
        prepareForModify();
        lobPageChain = pageId;
        writeFields();
    }

    // Sets the identity seed from a range of two longs: the next value and the increment. The
    // null range (the undo of a seed that is only redone) changes nothing.
    public void addSeedRange(bufferRange range) throws dbexcpException
    {
        // A range shorter than 16 bytes is ignored in the same way.
        if (range == null || range.isNull() || range.getLength() < 16)
            return;
        prepareForModify();
        seed = range.getLong(0);
        delta = range.getLong(8);
        writeFields();
    }

    // The table has no identity column any more.
    public void dropSeedRange(bufferRange range) throws dbexcpException
    {
        prepareForModify();
        seed = 0;
        delta = 0;
        writeFields();
    }

    // Gives the identity column its seed (next value) and increment, logged for redo.
    public void putSeed(long next, long increment, boolean logOff) throws dbexcpException
    {
        // 16 bytes: the next value at 0 and the increment at 8, as addSeedRange reads them.
        bufferRange range = new bufferRange(new byte[16]);
        range.putLong(0, next);
        range.putLong(8, increment);
        addSeedRange(range);
        if (!logOff)
            new tableLog().writeControlPageRangeLog(this, (byte) 1, (byte) 6, range);
    }

    // Hands out the next identity value: the seed, which moves on by the increment. A value
    // beyond the largest of the column type (given) raises 10053.
    public long takeIdentityValue(long largest, boolean logOff) throws dbexcpException
    {
        // Example: seed 10, increment 5 and largest 32767 return 10 and leave the seed at 15. The
        // check comes first, so a seed equal to largest is still handed out. An increment of 0 (no
        // identity column) raises 10053.
        long value = seed;
        if (delta == 0 || value > largest)
            throw new dbexcpException(10053);
        putSeed(value + delta, delta, logOff);
        return value;
    }

    // Redo of a schema change: the stored fields take the after image; none clears them.
    public void updateSchema(bufferRange schema) throws dbexcpException
    {
        if (schema == null)
        {
            prepareForModify();
            clearFields();
            writeFields();
            return;
        }
        restoreSchema(schema);
    }

    // The stored fields (counts, chains and identity seed) take the given image.
    public void restoreSchema(bufferRange schema) throws dbexcpException
    {
        prepareForModify();
        // The image is copied at offset 0 and the fields are read back from it; rowHeaderPageId
        // keeps its value.
        area.putBuffer(0, schema);
        rowCount = area.getLong(ROW_COUNT);
        pageCount = area.getInt(PAGE_COUNT);
        extentPageChain = area.getInt(EXTENT_CHAIN);
        lobPageChain = area.getInt(LOB_CHAIN);
        seed = area.getLong(SEED);
        delta = area.getLong(DELTA);
    }

    // The stored fields in the image of another control page of the same page size.
    bufferRange schemaOf(byte[] image)
    {
        // The same offset holds only for an image with this page layout.
        return new bufferRange(image, area.getAbsOffset(), SIZE);
    }

    private void clearFields()
    {
        rowCount = 0;
        pageCount = 0;
        extentPageChain = 0;
        lobPageChain = 0;
        seed = 0;
        delta = 0;
        // The kept insert page is forgotten as well.
        rowHeaderPageId = 0;
    }

    /**
     * rowHeaderPageId is not written because it lives in memory only.
     */
    private void writeFields()
    {
        area.putLong(ROW_COUNT, rowCount);
        area.putInt(PAGE_COUNT, pageCount);
        area.putInt(EXTENT_CHAIN, extentPageChain);
        area.putInt(LOB_CHAIN, lobPageChain);
        area.putLong(SEED, seed);
        area.putLong(DELTA, delta);
    }
}
