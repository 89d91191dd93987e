package com.taldevex.btree;

import com.taldevex.backup.backupTablePages;
import com.taldevex.backup.backupTables;
import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;

import java.io.IOException;
import java.io.OutputStream;

// Backup formatter for the pages of a btree-organized table.
public class btreeBackupTablePages extends backupTablePages
{
    public btreeBackupTablePages(backupTablesHeader header, defTable defTable, OutputStream out,
        backupTables tablesBackup)
    {
        super(header, defTable, out, tablesBackup);
    }

    // The header, the control page of the table's primary index, then as many leaf pages as it
    // counts, in key order from the leftmost one. The inner pages are built again on restore.
    public void backup() throws dbexcpException
    {
        // Fetched outside the try, so the finally block always has a control page to release.
        btreeControlPage cp = btreeStatic.getControlPage(m_DefTable.getPrimaryIndex().getControlPageId());
        btreePage page = null;
        try
        {
            m_Header.writeHeader(m_Out);
            writePage(cp);
            page = btreeStatic.getRootPage(cp.getNextPageId());
            while (!page.getLeafPageFlag())
            {
                // The child is fetched before its parent is released; following child 0 leads to
                // the leftmost leaf.
                btreePage child = btreeStatic.getPage(page.getChildPageId(0));
                page.releasePage();
                page = child;
            }
            // The control page's leaf count bounds the walk, so the next-page chain is never
            // followed past the last counted leaf; a count of 0 writes no leaf.
            for (int leaves = cp.getLeafPages(); leaves > 0; leaves--)
            {
                writePage(page);
                if (leaves > 1)
                {
                    btreePage next = (btreePage) page.getNextPage(btreeStatic.m_PageFactory);
                    page.releasePage();
                    page = next;
                }
            }
        }
        catch (IOException e)
        {
            throw new dbexcpException(75000, new Object[] { e.getMessage() });
        }
        finally
        {
            // Releases whichever page the walk holds when it ends or fails.
            if (page != null)
                page.releasePage();
            cp.releasePage();
        }
    }
}
