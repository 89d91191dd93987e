package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.lobPage;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.ref.refTable;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

// Access path to the stored rows of one table, identified by its control page.
//
// A table is its control page, the circular chain of row header pages behind the control page
// (the control page links), the chain of extent pages and the chain of lob pages. A row is
// addressed by the id of its row header page and its row number (tableRowPointer). Table and
// row locks are keyed by the control page id.
public class tableAccess
{
    private int controlPageId = 0;

    // the control page, pinned while this access uses it
    private tableControlPage controlPage = null;

    private refTable refTable = null;

    private tableITempTable tempTable = null;

    // row of the access path, whose lock flags the index enumerators read
    private tableRow row = null;

    // indexes kept up to date with the rows
    private tableIndexMap indexMap = null;

    // table lock held and the transaction that holds it
    private byte tableLockMode = 0;
    private transxnBase lockTransaction = null;

    private boolean logOff = false;

    private boolean replicationFlag = false;

    public tableAccess()
    {
    }

    public tableAccess(int controlPageId)
    {
        this.controlPageId = controlPageId;
    }

    // A new, empty table; returns the id of its control page.
    public static int createTable() throws dbexcpException
    {
        // Allocation and initialization run in a top action. The finally ends it and releases the
        // page on failure too, and the returned id stays valid after the release.
        transxnManager.getTxnManager().setTopAction();
        tableControlPage cp = (tableControlPage) spmgrSpaceManager.getSpaceManager()
            .allocatePage(new tableControlPageFactory(), 0, true);
        try
        {
            cp.initialize();
            return cp.getPageId();
        }
        finally
        {
            cp.releasePage();
            transxnManager.getTxnManager().endTopAction();
        }
    }

    public int getPageId() throws dbexcpException
    {
        return controlPageId;
    }

    public void setControlPageId(int controlPageId)
    {
        // A new id drops the pin on the old control page, and getControlPage then pins the new
        // one. The same id keeps the pin.
        if (controlPageId != this.controlPageId)
        {
            releaseControlPage();
            this.controlPageId = controlPageId;
        }
    }

    public tableControlPage getControlPage() throws dbexcpException
    {
        // Pinned on first use and held until releaseResources, setControlPageId or dropTable.
        if (controlPage == null)
            controlPage = tableStatic.getControlPage(controlPageId);
        return controlPage;
    }

    public refTable getRefTable()
    {
        return refTable;
    }

    public void setRefTable(refTable table)
    {
        this.refTable = table;
    }

    public void setTempTable(tableITempTable tempTable)
    {
        this.tempTable = tempTable;
    }

    public tableITempTable getTempTable()
    {
        return tempTable;
    }

    // True for a table of type 5 (temporary table).
    public boolean isGlobalTempTable()
    {
        // False when there is no refTable or no table definition.
        return refTable != null && refTable.getTableDef() != null
            && refTable.getTableDef().getTableType() == 5;
    }

    public tableRow getRow()
    {
        // Created on first use; rows() fills the row object it is given.
        if (row == null)
            row = new tableRow();
        return row;
    }

    public void setRow(tableRow row)
    {
        this.row = row;
    }

    public tableIndexMap getIndexMap()
    {
        return indexMap;
    }

    public void setIndexMap(tableIndexMap indexMap)
    {
        this.indexMap = indexMap;
    }

    // Number of rows the control page counts.
    public long getRowCount() throws dbexcpException
    {
        return getControlPage().getRowCount();
    }

    // Number of row header pages the control page counts.
    public int getPageCount() throws dbexcpException
    {
        return getControlPage().getPageCount();
    }

    /**
     * Insert a row. The row holds its columns as fields (tableRow.addField with a value); a null
     * or missing value is not stored. On return the row has its page id, row number and row
     * TS, and the indexes of the index map hold it.
     */
    public void insertRow(tableRow row, transxnBase transaction) throws dbexcpException
    {
        tableControlPage cp = getControlPage();
        int tried = 0;
        while (true)
        {
            // The control page keeps rowHeaderPageId in memory only. It is 0 when no insert has
            // chosen a page and -1 after markPageFull.
            int rhpId = cp.getRowHeaderPageId();
            if (rhpId <= 0)
            {
                // the newest row header page is the one next to the control page
                int next = cp.getNextPageId();
                if (next != cp.getPageId() && next > 0)
                    rhpId = next;
            }
            // A page that just refused the row (tried) is not offered it again, so a new row
            // header page is allocated instead.
            if (rhpId <= 0 || rhpId == tried)
            {
                tableRowHeaderPage rhp = cp.allocateRowHeaderPage(logOff);
                rhpId = rhp.getPageId();
                // Only the id is kept; the group below takes the page again by its id.
                rhp.releasePage();
            }

            tableRowPageGroup group = newGroup(rhpId);
            boolean inserted;
            try
            {
                inserted = group.insertRow(row);
            }
            finally
            {
                group.releasePages();
            }
            if (inserted)
            {
                // The page that took the row is the first one tried by the next insert.
                cp.setRowHeaderPageId(rhpId);
                break;
            }
            tried = rhpId;
        }
        row.setRowTS(0);

        if (indexMap != null)
        {
            // Values that point into page buffers are copied before the indexes read the row.
            row.copyColValuesThatRefPage(true);
            indexMap.updateRow(row, transaction);
        }
    }

    /**
     * Read the row at the row header page and row number into the row: every field the row
     * holds gets the stored value (the null range for a column not stored). The values are
     * copies. Returns false when there is no such row.
     */
    public boolean fetchRow(int pageId, int rowNumber, tableRow row) throws dbexcpException
    {
        tableRowPageGroup group = newGroup(pageId);
        try
        {
            if (!group.getRow(rowNumber, row))
                return false;
            // The copy is made while the group still holds the pages, so the row keeps its values
            // after releasePages.
            row.copyColValuesThatRefPage(false);
            return true;
        }
        finally
        {
            group.releasePages();
        }
    }

    public boolean fetchRow(tableRowPointer pointer, tableRow row) throws dbexcpException
    {
        return fetchRow(pointer.getPageId(), pointer.getRowNumber(), row);
    }

    /**
     * Update the row read before (its page id and row number are set). The columns to change
     * carry their new value as update value (tableRow.setFieldUpdateValue; the null range for
     * null). On return the new values are the current values of the row, the update values
     * are cleared and the row TS is the new one. The row is locked exclusively.
     */
    public void updateRow(tableRow row, transxnBase transaction) throws dbexcpException
    {
        // The lock is taken before the pages are read, so the row that is read and changed is the
        // locked one.
        lockRow(row, transaction);
        tableRowPageGroup group = newGroup(row.getPageId());
        try
        {
            // read the stored fields again while the pages are held
            if (!group.getRow(row.getRowNumber(), row))
                throw new dbexcpException(25033, "row " + row.getRowPointer() + " not found");
            row.copyColValuesThatRefPage(true);
            group.updateRow(row);
            // fields read again by the update point into the pages
            row.copyColValuesThatRefPage(true);
        }
        finally
        {
            group.releasePages();
        }

        if (indexMap != null)
            indexMap.insertRow(row, transaction);
        row.applyUpdateValues();
    }

    /**
     * Delete the row read before (its page id and row number are set); its index entries go
     * too. The row is locked exclusively.
     */
    public void deleteRow(tableRow row, transxnBase transaction) throws dbexcpException
    {
        lockRow(row, transaction);
        tableRowPageGroup group = newGroup(row.getPageId());
        try
        {
            if (indexMap != null)
            {
                // the values the index keys are made of
                if (!group.getRow(row.getRowNumber(), row))
                    throw new dbexcpException(25033,
                        "row " + row.getRowPointer() + " not found");
                row.copyColValuesThatRefPage(false);
            }
            group.writeRow(row);
        }
        finally
        {
            group.releasePages();
        }

        if (indexMap != null)
            indexMap.deleteRow(row);
    }

    /**
     * Enumerate the rows of the table: each element is the given row, filled as by fetchRow
     * with the page id and row number of the row read.
     */
    public collxnIEnumerator rows(tableRow row) throws dbexcpException
    {
        return new RowEnum(row);
    }

    /**
     * Free the pages of the table when the transaction ends.
     */
    public void dropTable() throws dbexcpException
    {
        // The chain ids are read from the control page before the chains are handed to the
        // transaction. The control page goes last.
        tableControlPage cp = getControlPage();
        int extentChain = cp.getFirstExtendPageId();
        int lobChain = cp.getLobPageChain();
        if (extentChain != 0)
        {
            tableRowExtentPage page = tableStatic.getRowExtentPage(extentChain);
            try
            {
                page.deferToTxnFreePageChain();
            }
            finally
            {
                page.releasePage();
            }
        }
        if (lobChain != 0)
        {
            lobPage page = tableStatic.getLobPage(lobChain);
            try
            {
                page.deferToTxnFreePageChain();
            }
            finally
            {
                page.releasePage();
            }
        }
        cp.deferToTxnFreePageChain();
        // Drops the pin this access holds on the control page.
        releaseControlPage();
    }

    // A new lob page at the end of the lob page chain of the table, returned pinned.
    public lobPage allocateLobPage() throws dbexcpException
    {
        tableControlPage cp = getControlPage();
        lobPageFactory factory = new lobPageFactory();
        // 0 means the table has no lob chain yet. The first page starts the chain, and its id goes
        // into the control page.
        int chain = cp.getLobPageChain();
        if (chain == 0)
        {
            lobPage page = (lobPage) spmgrSpaceManager.getSpaceManager().allocatePage(factory,
                cp.getPageId(), true);
            cp.putLobPageChain(page.getPageId());
            if (!logOff)
            {
                tableLog log = new tableLog();
                log.writeControlPageIntLog(cp, (byte) 4, page.getPageId());
            }
            return page;
        }
        lobPage first = tableStatic.getLobPage(chain);
        lobPage last = first;
        try
        {
            // The chain is circular: the previous page of the first page is the last one, or the
            // first page itself when the chain has one page.
            if (first.getPreviousPageId() != first.getPageId())
                last = tableStatic.getLobPage(first.getPreviousPageId());
            return (lobPage) last.allocatePage(factory);
        }
        finally
        {
            // last is released only when it is a separate page, so a one-page chain is not
            // released twice.
            if (last != first)
                last.releasePage();
            first.releasePage();
        }
    }

    public byte getTableLockMode()
    {
        return tableLockMode;
    }

    public void setTableLockMode(byte lockMode)
    {
        this.tableLockMode = lockMode;
    }

    // Lock the table in the mode for the transaction, waiting if needed; true when granted or
    // already held.
    public boolean getTableLock(byte lockMode, transxnBase transaction) throws dbexcpException
    {
        // Only return codes 1 and 2 count as granted.
        int rc = lockManager.getLockManager().getTableLock(transaction,
            new lockKey(controlPageId), lockMode, true, false);
        if (rc != 1 && rc != 2)
            return false;
        // The held mode only rises, so releaseTableLock gives back the strongest mode taken.
        if (lockMode > tableLockMode)
            tableLockMode = lockMode;
        lockTransaction = transaction;
        return true;
    }

    // Give back the table lock taken by getTableLock.
    public void releaseTableLock()
    {
        // Nothing is released when no lock was taken; the fields are reset either way.
        if (lockTransaction != null && tableLockMode != 0)
            lockManager.getLockManager().releaseLock(lockTransaction,
                new lockKey(controlPageId), tableLockMode);
        tableLockMode = 0;
        lockTransaction = null;
    }

    public boolean getLogOff()
    {
        return logOff;
    }

    public void setLogOff(boolean logOff)
    {
        this.logOff = logOff;
    }

    public boolean getReplicationFlag()
    {
        return replicationFlag;
    }

    public void setReplicationFlag(boolean replicationFlag)
    {
        this.replicationFlag = replicationFlag;
    }

    public void releaseResources() throws dbexcpException
    {
        releaseControlPage();
    }

    // A page group of this table for the row header page.
    private tableRowPageGroup newGroup(int rowHeaderPageId)
    {
        tableRowPageGroup group = new tableRowPageGroup(rowHeaderPageId, this);
        // Both log flags of the group take the logOff of this access.
        group.setLogOffFlag(logOff);
        group.setTableLogOffFlag(logOff);
        group.setReplicationFlag(replicationFlag);
        return group;
    }

    // Lock the row exclusively unless the table lock covers it.
    private void lockRow(tableRow row, transxnBase transaction) throws dbexcpException
    {
        lockManager lm = lockManager.getLockManager();
        // No row lock is taken when the table lock already held passes checkHoldingHigherTableLock
        // for mode 6.
        if (lm.checkHoldingHigherTableLock((byte) 6, tableLockMode))
            return;
        // Without a transaction, the lock goes to the current one.
        if (transaction == null)
            transaction = transxnManager.getTxnManager().getCurrentTransaction();
        lm.getRowLock(transaction,
            new lockKey(controlPageId, new tableRowPointer(row.getPageId(), row.getRowNumber())),
            (byte) 6, true, false);
    }

    private void releaseControlPage()
    {
        if (controlPage != null)
        {
            try
            {
                controlPage.releasePage();
            }
            catch (dbexcpException e)
            {
                // the page stays with the cache
            }
            // The field is cleared even when the release fails, so getControlPage pins the page
            // again.
            controlPage = null;
        }
    }

    // Walks the row header pages behind the control page and the rows of each.
    private class RowEnum implements collxnIEnumerator
    {
        private tableRow row;

        // row header page being read, its group, and the next row number to try
        private int pageId = 0;
        private tableRowPageGroup group = null;
        private int nextRow = 1;

        private boolean ready = false;
        private boolean done = false;

        RowEnum(tableRow row) throws dbexcpException
        {
            this.row = row;
            tableControlPage cp = getControlPage();
            pageId = cp.getNextPageId();
            // A control page linked to itself, or to no page, has no row header pages, so the
            // enumeration is empty.
            if (pageId == cp.getPageId() || pageId <= 0)
                done = true;
        }

        public boolean hasMoreElements() throws dbexcpException
        {
            // ready means the row holds an element not yet handed out, so repeated calls do not
            // skip rows.
            if (ready)
                return true;
            if (done)
                return false;
            while (true)
            {
                if (group == null)
                {
                    group = newGroup(pageId);
                    nextRow = 1;
                }
                int last = group.getRowHeaderPage().getLastRowNumber();
                // Row numbers run from 1 to the last row number of the page, and numbers without a
                // row are skipped.
                while (nextRow <= last)
                {
                    int n = nextRow++;
                    if (group.getRow(n, row))
                    {
                        row.copyColValuesThatRefPage(false);
                        ready = true;
                        return true;
                    }
                }
                // on to the next row header page
                int next = group.getNextPageId();
                group.releasePages();
                group = null;
                // The chain is circular: back at the control page, every row header page has been
                // read. A link of 0 or less also ends it.
                if (next == controlPageId || next <= 0)
                {
                    done = true;
                    return false;
                }
                pageId = next;
            }
        }

        public Object nextElement() throws dbexcpException
        {
            if (!hasMoreElements())
                return null;
            ready = false;
            // The same row object comes back every time. A caller that keeps a row must copy it
            // before the next call.
            return row;
        }

        public void releaseResources() throws dbexcpException
        {
            if (group != null)
            {
                group.releasePages();
                group = null;
            }
            // After release, the enumerator reports no more elements.
            done = true;
            ready = false;
        }
    }
}
