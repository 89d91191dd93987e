package com.taldevex.btree;

import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.restore.restoreTablePages;
import com.taldevex.restore.restoreTables;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatStatic;

import java.io.IOException;
import java.io.InputStream;

// Restore of the pages of a btree-organized table.
public class btreeRestoreTablePages extends restoreTablePages
{
    // control page of the restored btree
    private int controlPageId;

    public btreeRestoreTablePages(backupTablesHeader header, String schemaName, String tableName,
        InputStream input, restoreTables owner)
    {
        super(header, schemaName, tableName, input, owner);
    }

    // A new btree takes the backed-up control page and, in a chain behind it, the leaf pages it
    // counts; a sorted create over those leaves builds the inner pages and the root.
    protected int buildTablePages() throws dbexcpException
    {
        // The control page comes from the page group of the primary index page size.
        btreeControlPage cp = btreeStatic.allocateControlPage(
            getDefTable().getPrimaryIndex().getIndexPageSize());
        btreeSortedCreate tree = null;
        try
        {
            dpageDataPage from = new dpageDataPage(cp.getPageId(), true);
            restorePage(from, cp);
            // Kept for updateSysTable, which points the catalog row at this page.
            controlPageId = cp.getPageId();
            // Read after restorePage, so this is the leaf count of the backed-up control page.
            int leaves = cp.getLeafPages();
            tree = new btreeSortedCreate(cp);
            dpageDataPage last = cp;
            for (int i = 0; i < leaves; i++)
            {
                // Each leaf is allocated behind the previous page, so the leaves follow the
                // control page in one chain, in backup order.
                btreePage page = (btreePage) last.allocatePage(btreeStatic.m_PageFactory);
                restorePage(from, page);
                tree.setCurrentPage(page);
                last = page;
            }
            tree.endSortedKeyCreate();
            // null marks a finished create, so finally releases the sorted create only when a step
            // failed.
            tree = null;
            // Pages restored: the leaves plus the control page.
            return leaves + 1;
        }
        catch (IOException e)
        {
            // An IO failure becomes dbexcpException 75000 with the IO message.
            throw new dbexcpException(75000, new Object[] { e.getMessage() });
        }
        finally
        {
            if (tree != null)
                tree.releaseResources();
            // Released on every path, including failures.
            cp.releasePage();
        }
    }

    // The catalog row of the primary index names the new btree; the old one is dropped.
    protected void updateSysTable(int numPages) throws dbexcpException
    {
        defIndex primary = getDefTable().getPrimaryIndex();
        syscatIndexes row = syscatStatic.getIndex(getDefTable().getTableId(),
            primary.getCatalogDef().getIndexName());
        // The old first page is read from the row before putFirstPage overwrites it. Otherwise the
        // old btree could no longer be found to drop it.
        new btreeCreate(row.getFirstPage()).drop();
        row.putFirstPage(controlPageId);
        row.updateRow();
    }
}
