package com.taldevex.table;

import com.taldevex.backup.backupTablesHeader;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.ref.refTable;
import com.taldevex.restore.restoreTablePages;
import com.taldevex.restore.restoreTables;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.transxn.transxnManager;

import java.io.IOException;
import java.io.InputStream;

// Restore of the pages of a heap-organized table.
public class tableRestoreTablePages extends restoreTablePages
{
    // rows the backed-up control page counts
    private long rowCount;

    public tableRestoreTablePages(backupTablesHeader header, String schemaName, String tableName,
        InputStream input, restoreTables owner)
    {
        super(header, schemaName, tableName, input, owner);
    }

    // The backed-up control page tells how many row header pages follow; each is copied into a
    // new row header page of the table, without log records of the copy (the restore ends in a
    // checkpoint); the control page's counts are logged. The rows and pages the table held
    // leave it once all pages are read; a restore that stops before frees the pages it added.
    protected int buildTablePages() throws dbexcpException
    {
        // The old rows are listed before any page is added, so only they are deleted later and the
        // restored rows are not.
        collxnVector oldRows = rowPointers();
        tableControlPage cp = tableStatic.getControlPage(getDefTable().getFirstPage());
        int oldPages = cp.getPageCount();
        // new pages come right behind the control page, before the old first page (0: none)
        int oldFirst = (cp.getNextPageId() != cp.getPageId()) ? cp.getNextPageId() : 0;
        int added = 0;
        boolean read = false;
        try
        {
            // The backed-up control page is read into a separate page with the same id, so the
            // live control page keeps its bytes.
            dpageDataPage from = new dpageDataPage(cp.getPageId(), true);
            readPage(from.getBytes());

            // The backed-up schema area goes in only long enough to read its row and page counts.
            // The table's own schema is put back at once.
            byte[] own = cp.schemaOf(cp.getBytes()).getBytes();
            cp.restoreSchema(cp.schemaOf(from.getBytes()));
            rowCount = cp.getRowCount();
            int pages = cp.getPageCount();
            cp.restoreSchema(new bufferRange(own));

            while (added < pages)
            {
                tableRowHeaderPage page = cp.allocateRowHeaderPage(false);
                // added counts the page before it is filled, so a failing copy still frees this
                // page.
                added++;
                try
                {
                    restorePage(from, page);
                }
                finally
                {
                    page.releasePage();
                }
            }
            // From here on a failure frees none of the new pages, since they now hold the restored
            // table.
            read = true;
            emptyTable(cp, oldRows, oldFirst, oldPages);
            return pages;
        }
        catch (IOException e)
        {
            freePages(cp, oldFirst, read ? 0 : added);
            throw new dbexcpException(75000, new Object[] { e.getMessage() });
        }
        catch (dbexcpException e)
        {
            freePages(cp, oldFirst, read ? 0 : added);
            throw e;
        }
        finally
        {
            cp.releasePage();
        }
    }

    // The control page counts the restored rows, and the indexes of the table get their keys.
    protected void updateSysTable(int numPages) throws dbexcpException
    {
        tableAccess access = openAccess();
        try
        {
            access.getControlPage().adjustRowCount((int) rowCount);
            new tableLog().writeControlPageIntLog(access.getControlPage(), (byte) 1, (int) rowCount);
            tableIndexMap map = access.getIndexMap();
            if (map == null)
                return;

            tableRow row = access.getRow();
            collxnIEnumerator rows = access.rows(row);
            try
            {
                while (rows.hasMoreElements())
                {
                    rows.nextElement();
                    // Values are copied out of the page before the index update so that they stay
                    // valid when pages change.
                    row.copyColValuesThatRefPage(true);
                    map.updateRow(row, transxnManager.getTxnManager().getCurrentTransaction());
                }
            }
            finally
            {
                rows.releaseResources();
            }
        }
        finally
        {
            access.releaseResources();
        }
    }

    // The rows the table holds before the restore.
    private collxnVector rowPointers() throws dbexcpException
    {
        tableAccess access = openAccess();
        try
        {
            collxnVector pointers = new collxnVector();
            collxnIEnumerator rows = access.rows(access.getRow());
            while (rows.hasMoreElements())
                pointers.addElement(((tableRow) rows.nextElement()).getRowPointer());
            rows.releaseResources();
            return pointers;
        }
        finally
        {
            access.releaseResources();
        }
    }

    // A table restored over keeps none of its rows (nor their index keys) and none of its row
    // header pages, from the old first page on: they are freed when the transaction ends.
    private void emptyTable(tableControlPage cp, collxnVector pointers, int oldFirst, int oldPages)
        throws dbexcpException
    {
        tableAccess access = openAccess();
        try
        {
            for (int i = 0; i < pointers.size(); i++)
            {
                tableRow row = access.getRow();
                // Each old row is fetched again by its pointer and deleted through the access, so
                // its index keys go too.
                access.fetchRow((tableRowPointer) pointers.elementAt(i), row);
                access.deleteRow(row, transxnManager.getTxnManager().getCurrentTransaction());
            }
        }
        finally
        {
            access.releaseResources();
        }
        // The old pages run from the old first page to the end of the chain. The new pages sit
        // before them and are kept.
        if (oldFirst > 0)
        {
            releaseChain(oldFirst, cp.getPreviousPageId(), true);
            adjustPages(cp, -oldPages);
        }
    }

    // A restore that stopped: the pages it added before the old first page are freed.
    private void freePages(tableControlPage cp, int oldFirst, int added) throws dbexcpException
    {
        if (added == 0)
            return;
        // Without old pages the new pages run to the end of the chain; otherwise they end just
        // before the old first page.
        int last = cp.getPreviousPageId();
        if (oldFirst > 0)
        {
            tableRowHeaderPage first = tableStatic.getRowHeaderPage(oldFirst);
            last = first.getPreviousPageId();
            first.releasePage();
        }
        releaseChain(cp.getNextPageId(), last, false);
        adjustPages(cp, -added);
        cp.setRowHeaderPageId(0);
    }

    // The row header pages from first to last leave the chain of the table: freed at once, or
    // when the transaction ends.
    private static void releaseChain(int firstId, int lastId, boolean deferred)
        throws dbexcpException
    {
        tableRowHeaderPage first = tableStatic.getRowHeaderPage(firstId);
        // Both end pages are held only for the call and are released even when it fails.
        tableRowHeaderPage last = tableStatic.getRowHeaderPage(lastId);
        try
        {
            if (deferred)
                spmgrSpaceManager.getSpaceManager().deferToTxnFreePageChain(first, last);
            else
                spmgrSpaceManager.getSpaceManager().freePageChain(first, last);
        }
        finally
        {
            first.releasePage();
            last.releasePage();
        }
    }

    private static void adjustPages(tableControlPage cp, int delta) throws dbexcpException
    {
        cp.adjustPageCount(delta);
        new tableLog().writeControlPageIntLog(cp, (byte) 2, delta);
    }

    // Access to the table that keeps its indexes, with a row of all its columns.
    private tableAccess openAccess() throws dbexcpException
    {
        refTable ref = new refTable(getDefTable());
        ref.setUpTableAccess();
        tableAccess access = ref.getTableAccess();
        // Every column is added, so each row read holds all its values.
        collxnIEnumerator columns = getDefTable().getColDef();
        while (columns.hasMoreElements())
            access.getRow().addField(((defColumn) columns.nextElement()).getColumnId());
        return access;
    }
}
