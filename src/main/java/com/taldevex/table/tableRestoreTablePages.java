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
    // checkpoint); the control page's counts are logged.
    protected int buildTablePages() throws dbexcpException
    {
        emptyTable();
        tableControlPage cp = tableStatic.getControlPage(getDefTable().getFirstPage());
        try
        {
            dpageDataPage from = new dpageDataPage(cp.getPageId(), true);
            readPage(from.getBytes());

            byte[] own = cp.schemaOf(cp.getBytes()).getBytes();
            cp.restoreSchema(cp.schemaOf(from.getBytes()));
            rowCount = cp.getRowCount();
            int pages = cp.getPageCount();
            cp.restoreSchema(new bufferRange(own));

            for (int i = 0; i < pages; i++)
            {
                tableRowHeaderPage page = cp.allocateRowHeaderPage(false);
                try
                {
                    restorePage(from, page);
                }
                finally
                {
                    page.releasePage();
                }
            }
            return pages;
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { e.getMessage() });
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

    // A table restored over keeps none of its rows (nor their index keys) and none of its row
    // header pages: they are freed when the transaction ends.
    private void emptyTable() throws dbexcpException
    {
        tableAccess access = openAccess();
        try
        {
            collxnVector pointers = new collxnVector();
            collxnIEnumerator rows = access.rows(access.getRow());
            while (rows.hasMoreElements())
                pointers.addElement(((tableRow) rows.nextElement()).getRowPointer());
            rows.releaseResources();

            for (int i = 0; i < pointers.size(); i++)
            {
                tableRow row = access.getRow();
                access.fetchRow((tableRowPointer) pointers.elementAt(i), row);
                access.deleteRow(row, transxnManager.getTxnManager().getCurrentTransaction());
            }

            tableControlPage cp = access.getControlPage();
            if (cp.getNextPageId() > 0 && cp.getNextPageId() != cp.getPageId())
            {
                tableRowHeaderPage first = tableStatic.getRowHeaderPage(cp.getNextPageId());
                tableRowHeaderPage last = tableStatic.getRowHeaderPage(cp.getPreviousPageId());
                try
                {
                    spmgrSpaceManager.getSpaceManager().deferToTxnFreePageChain(first, last);
                }
                finally
                {
                    first.releasePage();
                    last.releasePage();
                }
                int pages = cp.getPageCount();
                cp.adjustPageCount(-pages);
                new tableLog().writeControlPageIntLog(cp, (byte) 2, -pages);
            }
        }
        finally
        {
            access.releaseResources();
        }
    }

    // Access to the table that keeps its indexes, with a row of all its columns.
    private tableAccess openAccess() throws dbexcpException
    {
        refTable ref = new refTable(getDefTable());
        ref.setUpTableAccess();
        tableAccess access = ref.getTableAccess();
        collxnIEnumerator columns = getDefTable().getColDef();
        while (columns.hasMoreElements())
            access.getRow().addField(((defColumn) columns.nextElement()).getColumnId());
        return access;
    }
}
