package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
* tableRowPageGroup groups a row header page together with its
* row extent pages.
*/
public class tableRowPageGroup implements cacheConstants {
    /**
* pages of this group, the row header page at index 0
*/
    private tablePageVector pages = new tablePageVector();
    private int rowHeaderPageId = 0;
    private boolean latched = false;
    // Index of the page currently being written or read.
    private int currentPageIndex = 0;

    private boolean replicationFlag = false;

    private boolean logOffFlag = false;

    private boolean tableLogOffFlag = false;

    private tableAccess tableAccess = null;

    public tableRowPageGroup(int rowHeaderPageId, tableAccess tableAccess) {
        this.rowHeaderPageId = rowHeaderPageId;
        this.tableAccess = tableAccess;
    }

    public tableRowPageGroup(int rowHeaderPageId) {
        this(rowHeaderPageId, null);
    }

    /**
     * Pages are dropped and flags reset so the object can serve another header page; tableAccess
     * is kept.
     */
    public void reinitialize(int rowHeaderPageId) {
        this.rowHeaderPageId = rowHeaderPageId;
        this.pages.setSize(0);
        this.latched = false;
        this.replicationFlag = false;
        this.logOffFlag = false;
        this.tableLogOffFlag = false;
        // Note: tableAccess is not cleared.
    }

    public tableAccess getTableAccess() {
        return tableAccess;
    }

    public final boolean getReplicationFlag() {
        return replicationFlag;
    }

    public final void setReplicationFlag(boolean flag) {
        replicationFlag = flag;
    }

    public final void setLogOffFlag(boolean value) {
        logOffFlag = value;
    }

    public final void setTableLogOffFlag(boolean value) {
        tableLogOffFlag = value;
    }

    /**
* Concatenates the string forms of all loaded pages.
*
* @return Return string representation of the loaded pages.
*/
    public String toString() {
        String str = "";
        try {
            collxnIEnumerator keys = pages.elements();
            while (keys.hasMoreElements()) {
                tableRowPage page = (tableRowPage)keys.nextElement();
                str += page.toString();
            }

        } catch (dbexcpException e) {
            // An exception text is appended after any pages already written.
            str += e;
        }
        return str;
    }

    /**
* Puts the page at the given index and attaches it to this group.
*/
    void setPage(int index, tableRowPage page) throws dbexcpException {
        pages.setPage(index, page);
        // The page takes the header page's owner and learns its own index in the group.
        page.setOwner(getRowHeaderOwner(), index);
    }

    boolean writeRow(tableRow row) throws dbexcpException {
        try {
            transxnBase txn = getCurrentTransaction();
            tableLog tableLog = new tableLog(row, this);
            int slotNbr = row.getRowNumber();

            /* Read in the row header page */
            getRowHeaderPage();

            latchPage(0, (byte) 2);
            int slotIndex = getRowSlotIndex(slotNbr);
            int[] fieldArea = getPageFieldArea(slotNbr);

            /* Log and remove the columns */
            currentPageIndex = -1; // Remember the page we are on so it is not fetched again.
            // Index 0 of the fieldArea is skipped.
            tableRowPage currPage = null;
            for (int i = 1; i < fieldArea.length; i++) {
                if (!tablePageFieldArea.isNullEntry(fieldArea[i])) {
                    // The value getFieldLength returns for an entry is used as the index of the
                    // page holding that field. The page is fetched only when this index changes
                    // from the previous field.
                    if (currentPageIndex != tablePageFieldArea.getFieldLength(fieldArea, i)) {
                        currentPageIndex = tablePageFieldArea.getFieldLength(fieldArea, i);
                        currPage = getPage(currentPageIndex, false);
                    }
                    if (currentPageIndex > 0) // header page has already been latched
                        latchPage(currentPageIndex, (byte) 2);

                    // Read the field so its value can be logged.
                    tableField pFld = new tableField();
                    pFld.assignFieldNumber(i);
                    pFld.assignRowNumber(slotNbr);
                    currPage.readField(pFld, tablePageFieldArea.getSlotOffset(fieldArea, i));

                    tableLog.addField(currentPageIndex, pFld);
                    currPage.removeField(pFld, fieldArea);

                    // slotIndex counts the stored fields left to remove, so the scan stops after
                    // the last one instead of walking the rest of the field area.
                    if (--slotIndex <= 0)
                        break;
                }
            }

            tableLog.setControlPageId(getControlPage().getPageId());

            // The undo records are written after the fields are removed and before the row leaves
            // the header page.
            if (!logOffFlag)
                tableLog.writeUndoAllGroups(true, txn);

            /* Remove the row from the header page. */
            boolean freeFlag = getRowHeaderPage().removeRow();

            // The control page latch is taken after the row is removed and held until the finally
            // block.
            latch((byte) 2);

            getControlPage().adjustRowCount(-1);
            getControlPage().syncCounts();

            tableLog log = new tableLog();
            log.writeControlPageIntLogWithTxn(getControlPage(), (byte) 1, -1, txn);

            return freeFlag;
        } finally {
            releaseLatch();
            setVectorFlag(true);
        }
    }

    collxnIEnumerator enumerateRowPages(tableRow row) throws dbexcpException {
        return new tableRowPageGroupEnum(this, row);
    }

    tableControlPage getControlPage() throws dbexcpException {
        return tableAccess.getControlPage();
    }

    int getAccessPageId() throws dbexcpException {
        return tableAccess.getPageId();
    }

    int getNextPageId() throws dbexcpException {
        return getRowHeaderPage().getNextPageId();
    }

    int resolvePageId(int reqId) throws dbexcpException {
        tableRowPage headerPage = getRowHeaderPage();
        if (headerPage.isRemapped())
            return headerPage.remapPageId(reqId);
        else
            return reqId;
    }

    void markRowFree(int slotNbr) throws dbexcpException {
        getRowHeaderPage().markRowFree(slotNbr);
    }

    void clearRowHeader(int slotNbr) throws dbexcpException {
        getRowHeaderPage().clearRowHeader(slotNbr);
    }

    int getFreeRowSlot() throws dbexcpException {
        return getRowHeaderPage().getFreeRowSlot();
    }

    public int getPageId() throws dbexcpException {
        return rowHeaderPageId;
    }

    public int getRowHeaderPageId() {
        return rowHeaderPageId;
    }

    public boolean getRow(int slotNbr, tableRow row) throws dbexcpException {
        try {
            tableRowHeaderPage headerPage = getRowHeaderPage();
            latchPage(0, (byte) 1);
            tableRowHeader header = headerPage.getRowHeader(slotNbr);
            if (header == null) { //Deleted
                return false;
            }

            // A row without fields is not returned.
            if (header.getNumberOfFields() == 0)
                return false;

            row.setRowNumber(slotNbr);
            row.setPageId(getPageId());
            row.setRowTS(header.getUpdateSequenceNumber());
            int[] fieldArea = getFieldArea(slotNbr);

            collxnIEnumerator keys = row.elements();
            while (keys.hasMoreElements()) {
                tableField fld = (tableField)keys.nextElement();
                if (fld == null)
                    continue; // field not used in table.

                // A field past the end of the field area, or marked -1, has no known page. If the
                // field area is already full, the field is null. Otherwise the pages are searched
                // in order until it is found or no page is left.
                if ((fld.getFieldNumber() >= fieldArea.length) ||
                    (fieldArea[fld.getFieldNumber()] == -1)) {
                    if (tablePageFieldArea.isPageFull(fieldArea)) {
                        fld.setValue(bufferRange.getNullBufferRange());
                        fld.assignRowNumber(slotNbr);
                        continue;
                    } else {
                        boolean found = true;
                        int ix = 0;
                        while (found) {
                            tableRowPage page = getPage(ix, false);
                            if (page == null) {
                                fld.setValue(bufferRange.getNullBufferRange());
                                fld.assignRowNumber(slotNbr);
                                break;
                            }
                            latchPage(ix, (byte) 1);
                            if (page.findField(slotNbr, fld))
                                found = false;
                            // Re-read the field area if the page has changed it.
                            if (page.getPageState().isChanged()) {
                                fieldArea = getFieldArea(slotNbr);
                                page.getPageState().setChanged(false);
                            }
                            ix++;
                        }

                    }
                } else { // Page is known from the field area

                    // getPage returns the row header page if zero is passed in.
                    tableRowPage page =
                        getPage(tablePageFieldArea.getFieldLength(fieldArea, fld.getFieldNumber()), false);
                    latchPage(tablePageFieldArea.getFieldLength(fieldArea, fld.getFieldNumber()), (byte) 1);
                    page.readField(fld, tablePageFieldArea.getSlotOffset(fieldArea, fld.getFieldNumber()));
                }
            }
            return true;
        } finally {
            setVectorFlag(true);
        }
    }

    boolean insertRow(tableRow row) throws dbexcpException {
        try {
            transxnBase txn = getCurrentTransaction();
            boolean excLockHeld = lockManager.getLockManager().checkHoldingHigherTableLock((byte) 6, tableAccess.getTableLockMode());
            /*
* get page header with latch
* Check if there is no room
*/
            tableRowHeaderPage header = getRowHeaderPage();
            latchPage(0, (byte) 2);

            // The row is refused when no slot can be allocated, or when the header page already
            // holds rows and lacks room for the row plus a reserve of table.pageReserve percent of
            // the page size. With a 4096 page size and a reserve of 10, that is storage size plus
            // 4096 * 10 / 100 = 409 bytes. The multiplication happens before the integer division,
            // so small percentages are not rounded to zero. An empty header page skips the reserve
            // check.
            if (!row.allocateSlot(header) ||
                (header.getNumberOfRows() != 0 && !header.isSpaceAvailable(row.getStorageSize() + header.getPageSize() *
                    sessionManager.getCurrentDatabase().getDbProps().getIntValue("table.pageReserve") / 100))) {
                // On a full page, the latches and page locks are dropped here, because the finally
                // block releases only latches and leaves the locks held.
                getControlPage().markPageFull(header, !tableLogOffFlag);

                // Release control page latch and pages and return false
                releaseAll();
                return false;
            }

            // No row lock is taken when a mode 6 or higher table lock is already held.
            if (!excLockHeld) {
                // Lock row so no one else can change it.
                tableRowPointer rowPtr = new tableRowPointer(getRowHeaderPageId(), row.getRowNumber());
                lockKey rowKey = new lockKey(getControlPage().getPageId(), rowPtr);
                lockManager.getLockManager().getRowLock(txn, rowKey, (byte) 6, true, false);
            }

            int pageId = 0;
            tableLog pageLog = null;

            // pageLog stays null when logging is off; every later use is guarded by the same flag.
            if (!logOffFlag)
                pageLog = new tableLog(row, this);

            // Find a page on which we can write each field
            collxnIEnumerator keys = row.elements();
            while (keys.hasMoreElements()) {
                tableField fld = (tableField)keys.nextElement();
                if (fld == null || fld.fieldIsNull())
                    continue; // field not stored in row page
                else
                    pageId = getFieldPageIndex(fld);

                if (pageLog != null)
                    pageLog.addField(pageId, fld);
            }

            // The control page is latched before the row count changes, so the count and its log
            // record stay in step.
            latch((byte) 2);
            // Register the row on the header page.
            header.addRow(row.getRowNumber());
            getControlPage().adjustRowCount(1);
            getControlPage().syncCounts();

            if (!logOffFlag) {
                pageLog.setControlPageId(getControlPage().getPageId());
                pageLog.writeRedoAllGroups(true, txn);

                tableLog log = new tableLog();
                log.writeControlPageIntLogWithTxn(getControlPage(), (byte) 1, 1, txn);
            }

            return true;
        } finally {
            releaseLatch();
            setVectorFlag(true);
        }
    }

    int getFreeSpaceCount() throws dbexcpException {
        return getRowHeaderPage().getFreeSpaceCount();
    }

    int getRowCount() throws dbexcpException {
        return getRowHeaderPage().getNumberOfRows();
    }

    int insertField(tableField pFld, int startPageId, tableControlPage removeControl) throws dbexcpException {
        // Try to fit request in the free space of the pages,
        // starting at the given page index
        int pageNbr = startPageId;
        // Same as getFieldPageIndex, but it starts at the given index and uses the given control
        // page when an extent page must be added.
        while (true) {
            tableRowPage page = getOrCreatePage(pageNbr, true, removeControl);
            latchPage(pageNbr, (byte) 2);

            if (page.insertField(pFld))
                return pageNbr;
            ++pageNbr;
        }
    }

    boolean isEmpty() throws dbexcpException {
        return (getRowHeaderPage().getNumberOfRows() == 0);
    }

    void releasePages() throws dbexcpException {
        releaseLatch();
        pages.releaseAll();
    }

    void updateRow(tableRow row) throws dbexcpException {
        try {
            int[] fieldArea;
            tableField fld;
            transxnBase txn = getCurrentTransaction();
            bufferRange bfr;

            // With replication on and logging on, all stored fields are logged before the update,
            // and logRowFields takes the header latch. Otherwise the header latch is taken here.
            if (getReplicationFlag() && !logOffFlag) {
                tableLog origLog = new tableLog(row, this);
                logRowFields(row.getRowNumber(), origLog);
                origLog.writeAllRowsLog(txn);
            } else {
                // Get slot on row header page.
                getRowHeaderPage();
                latchPage(0, (byte) 2);
            }

            int numberFieldsChanged = 0;

            // Get row slot field area list.
            fieldArea = getFieldArea(row.getRowNumber());

            // Remove the old values of the changed fields.
            tableLog undoLog = new tableLog(row, this);
            collxnIEnumerator keys = row.elements();
            while (keys.hasMoreElements()) {
                fld = (tableField)keys.nextElement();
                if (fld == null)
                    continue; // field does not belong to table
                bfr = fld.getUpdateValue();
                if (bfr != null) {
                    // A value that points into a page is replaced by a copy before any field is
                    // removed from a page.
                    if (bfr.isPagePointer()) {
                        bfr = bfr.makeCopy();
                        fld.setUpdateValue(bfr);
                    }

                    if (!(fld.fieldIsNull())) {
                        tableRowPage pg0 = fld.getPage();
                        currentPageIndex = pg0.getPageIndex();
                        undoLog.addField(currentPageIndex, fld);

                        // Latch the field page
                        latchPage(currentPageIndex, (byte) 2);
                        pg0.removeField(fld, fieldArea);
                        // numberFieldsChanged goes down by one per removed field and up by one per
                        // field written again. Its final value is the net count passed to the row
                        // header. For example, two fields removed and one of them set to null
                        // gives -2 + 1 = -1.
                        numberFieldsChanged--;
                    }
                }
            }

            if (numberFieldsChanged < 0 && !logOffFlag) {
                undoLog.setControlPageId(getControlPage().getPageId());
                undoLog.writeUndoAllGroups(false, txn);
            }

            // The count after removal is kept so redo is written only when the second pass writes
            // at least one field.
            int lob_Status = numberFieldsChanged;

            // Swap values in fields and write the changed fields.
            tableLog redoLog = new tableLog(row, this);
            int remLob = 0;
            keys = row.elements();
            while (keys.hasMoreElements()) {
                fld = (tableField)keys.nextElement();
                if (fld == null)
                    continue;
                bfr = fld.getUpdateValue();
                if (bfr == null)
                    continue; //not changed
                // Current and update values are swapped so the new value is stored. Line 468 swaps
                // them back, leaving the row as the caller passed it.
                bufferRange value = fld.getValue();
                fld.setValue(fld.getUpdateValue());
                fld.setUpdateValue(value);

                if (fld.fieldIsNull()) {
                    continue;
                } else {
                    int pageId = getFieldPageIndex(fld);
                    numberFieldsChanged++;
                    redoLog.addField(pageId, fld);

                    if (fld.needsReload()) {
                        remLob = 1;
                        fld.setNeedsReload(false);
                    }
                }
            }

            if (!logOffFlag &&
                lob_Status != numberFieldsChanged) {
                redoLog.setControlPageId(getControlPage().getPageId());

                redoLog.writeRedoAllGroups(false, txn);
            }

            row.swapUpdateValue(); //Put back to previous state
            // The update sequence number grows by one on each update and is returned to the caller
            // through the row.
            int lastTS = getRowHeaderPage().getRowHeader(row.getRowNumber()).getUpdateSequenceNumber();
            int nextTS = lastTS + 1;
            row.setRowTS(nextTS);
            // Save nextTS back to the row header.
            updateRowHeader(row.getRowNumber(), numberFieldsChanged, nextTS);

            if (!logOffFlag) {
                redoLog.writeRowPageLog(numberFieldsChanged, nextTS, txn);
            }

            // When any written field needed a reload, the fields that were not changed are read
            // again from the pages.
            if (remLob != 0) {
                keys = row.elements();
                // reload the fields that were not changed
                while (keys.hasMoreElements()) {
                    fld = (tableField)keys.nextElement();
                    if (fld == null ||
                        fld.getUpdateValue() != null)
                        continue;
                    else
                        loadField(row.getRowNumber(), fld);
                }
            }
        } finally {
            setVectorFlag(true);
        }
    }

    void updateRowHeader(int slotNbr, int nbrFields, int updateSeq) throws dbexcpException {
        tableRowHeaderPage headerPage = getRowHeaderPage();
        latchPage(0, (byte) 2);
        headerPage.updateRowHeader(slotNbr, nbrFields, updateSeq);
    }

    void latchPage(int index, byte lockType) {
        pages.latchPage(index, lockType);
    }

    tableRowPage getPage(int pageIndex, boolean explicitRowHeaderReq) throws dbexcpException {
        return getOrCreatePage(pageIndex, explicitRowHeaderReq, null);
    }

    tableRowHeaderPage getRowHeaderPage() throws dbexcpException {
        // The header page is loaded on first use and always sits at index 0. reinitialize empties
        // the vector so the next call loads the new header page.
        if (pages.size() == 0) {
            tableRowHeaderPage rowHeader = tableStatic.getRowHeaderPage(this.rowHeaderPageId);
            pages.setPage(0, rowHeader);
            pages.reorgLatchPage(0);
        }
        return (tableRowHeaderPage)pages.getPage(0);
    }

    void releaseAll() throws dbexcpException {
        releaseLatch();
        setVectorFlag(true);
        unlockPages();
    }

    private int getRowSlotIndex(int slotNbr) throws dbexcpException {
        return getRowHeaderPage().getRowNumber(slotNbr);
    }

    /**
* Returns the page at the given index, loading the existing extent pages
* as needed. When no extent page is left, a new one is added if requested,
* otherwise null is returned.
* @param fldNumber Index of the page.
* @param explicitRowHeaderRead Flag indicating whether a new extent page may be added.
* @param headerPage Control page to use when adding an extent page, or null.
* @return Return the page at the given index.
* @throws dbexcpException
*/
    tableRowPage getOrCreatePage(int fldNumber, boolean explicitRowHeaderRead, tableControlPage headerPage) throws dbexcpException {
        tableControlPage controlPage = headerPage;
        tableRowHeaderPage rowHeader = getRowHeaderPage();

        // Loads the chain of existing extent pages in order until the index is covered, and only
        // adds a new extent page once the last loaded page is the header's last extent page. When
        // only the header is loaded, the chain starts at the header's first extent page id,
        // otherwise at the last loaded page's next page id.
        while (fldNumber >= pages.size()) {
            // get last page loaded
            tableRowPage page = pages.getPage(pages.size() - 1);
            int lastExtentPageId = rowHeader.getLastExtentPageId();

            if (lastExtentPageId != 0 && page.getPageId() != lastExtentPageId) {
                // Load the next existing extent page.
                tableRowPage extentPage = tableStatic.getRowExtentPage(pages.size() == 1 ? rowHeader.getFirstExtentPageId()
                        : page.getNextPageId());
                extentPage.setOwner(getRowHeaderOwner(), pages.size());
                pages.setPage(pages.size(), extentPage);
                continue;
            }

            // Adding a page is allowed only when explicitRowHeaderRead is true, so plain reads get
            // null past the last existing page.
            if (!explicitRowHeaderRead)
                return null;

            // Pages are unlatched before the extent page is added to the header, and all are
            // latched with mode 2 again once it exists.
            setVectorFlag(false);
            if (controlPage == null) {
                controlPage = getControlPage();
            }

            rowHeader.addExtentPage(controlPage, !tableLogOffFlag);

            lockPages();

            tableRowPage extentPage = tableStatic.getRowExtentPage(rowHeader.getLastExtentPageId());
            extentPage.setOwner(getRowHeaderOwner(), fldNumber);
            pages.setPage(fldNumber, extentPage);
        }
        return pages.getPage(fldNumber);
    }

    private int findPageIndex(int pageId) {
        for (int i = 0; i < pages.size(); i++) {
            if (pageId == pages.getPage(i).getPageId())
                return i;
        }
        // -1 when no loaded page has that id.
        return -1;
    }

    /**
* Stores the field on the first page, starting at index 0, that takes it.
* @return Return the index of that page.
*/
    private int getFieldPageIndex(tableField fld) throws dbexcpException {
        // Tries pages from index 0 upward and adds extent pages as needed, so it returns only once
        // the field is stored.
        int pageNbr = 0;
        while (true) {
            tableRowPage page = getPage(pageNbr, true);
            latchPage(pageNbr, (byte) 2);
            if (page.insertField(fld))
                return pageNbr;
            pageNbr++;
        }
    }

    /**
* Reads all stored fields of the row and adds them to the given log.
*/
    private void logRowFields(int slotNbr, tableLog log) throws dbexcpException {
        getRowHeaderPage();
        latchPage(0, (byte) 2);
        int slotIndex = getRowSlotIndex(slotNbr);
        int[] fieldArea = getPageFieldArea(slotNbr);
        // Same pass as in writeRow, but read-only. currentPageIndex is reset to 0 when the pass
        // ends.
        currentPageIndex = -1;
        tableRowPage currPage = null;
        for (int i = 1; i < fieldArea.length; i++) {
            if (!tablePageFieldArea.isNullEntry(fieldArea[i])) {
                if (currentPageIndex != tablePageFieldArea.getFieldLength(fieldArea, i)) {
                    currentPageIndex = tablePageFieldArea.getFieldLength(fieldArea, i);
                    currPage = getPage(currentPageIndex, false);
                }
                if (currentPageIndex > 0) // header page has already been latched
                    latchPage(currentPageIndex, (byte) 2);

                tableField pFld = new tableField();
                pFld.assignFieldNumber(i);
                currPage.readField(pFld, tablePageFieldArea.getSlotOffset(fieldArea, i));
                log.addField(currentPageIndex, pFld);

                if (--slotIndex <= 0)
                    break;
            }
        }
        currentPageIndex = 0;
    }

    private void latch(byte lockType) throws dbexcpException {
        // Latch the control page once.
        if (!latched) {
            getControlPage().getLatch(lockType);
            latched = true;
        }
    }

    private void setHeaderLatch(byte lockType) {
        pages.latchPage(0, lockType);
    }

    private void removePage(int index) {
        pages.unlatchPage(index);
    }

    void releaseLatch() throws dbexcpException {
        if (latched) {
            getControlPage().releaseLatch();
            latched = false;
        }
    }

    private void lockPages() {
        pages.latchAll((byte) 2);
    }

    private void setVectorFlag(boolean tf) {
        pages.unlatchAll(tf);
    }

    private void unlockPages() {
        pages.unlatchAllReorg();
    }

    private void startTopAction() throws dbexcpException {
        transxnManager.getTxnManager().setTopAction();
    }

    private transxnBase getCurrentTransaction() {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    /**
* Searches the pages in order for the field. If no page is left,
* the field is set to the null buffer range.
* @param slotNbr Row slot to look for field in.
* @param field Field to locate.
* @throws dbexcpException
*/
    private void loadField(int slotNbr, tableField field) throws dbexcpException {
        // Searches without latching, starting at the header page, and gives the null value once
        // the pages run out.
        int pageId = 0;
        while (true) {
            tableRowPage page = getPage(pageId, false);
            if (page == null) {
                field.setValue(bufferRange.getNullBufferRange());
                return;
            } else {
                if (page.findField(slotNbr, field)) {
                    return;
                }
            }
            pageId++;
        }
    }

    /**
* Returns the field area of the row slot, letting the pages in order
* fill it in until it is complete.
* @param slotNbr Row slot to get the field area for.
* @throws dbexcpException
*/
    private int[] getPageFieldArea(int slotNbr) throws dbexcpException {
        int[] fieldArea = getFieldArea(slotNbr);

        int currentPageIndex = 0;

        // Each page in turn maps its fields of the slot into the header's field area until the
        // area reports full.
        while (!tablePageFieldArea.isPageFull(fieldArea)) {
            getPage(currentPageIndex, false).mapRowFields(slotNbr);
            fieldArea = getFieldArea(slotNbr);
            ++currentPageIndex;
        }

        return fieldArea;
    }

    private int[] getFieldArea(int slotNbr) throws dbexcpException {
        tableRowHeaderPage headerPage = getRowHeaderPage();
        return headerPage.getFieldArea(slotNbr);
    }

    private Object getRowHeaderOwner() throws dbexcpException {
        return getRowHeaderPage().getOwner();
    }
}
