package com.taldevex.table;

import com.taldevex.backup.backupTablePages;
import com.taldevex.backup.backupTables;
import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;

import java.io.IOException;
import java.io.OutputStream;

// Backup formatter for the pages of a heap-organized table.
public class tableBackupTablePages extends backupTablePages
{
    public tableBackupTablePages(backupTablesHeader header, defTable defTable, OutputStream out,
        backupTables tablesBackup)
    {
        super(header, defTable, out, tablesBackup);
    }

    // The header, the control page, then the row header pages in chain order. Rows that
    // reach into extent or lob pages are not backed up.
    public void backup() throws dbexcpException
    {
        tableControlPage cp = tableStatic.getControlPage(m_DefTable.getFirstPage());
        try
        {
            // Checked before anything is written, so a refused table writes nothing to the output.
            if (cp.getFirstExtendPageId() != 0 || cp.getLobPageChain() != 0)
                throw new dbexcpException(25032, m_Header.getTableName() + " has extent or lob pages");

            m_Header.writeHeader(m_Out);
            writePage(cp);
            int pageId = cp.getNextPageId();
            // The chain is circular and ends back at the control page; a link of 0 or less also
            // ends it.
            while (pageId > 0 && pageId != cp.getPageId())
            {
                tableRowHeaderPage page = tableStatic.getRowHeaderPage(pageId);
                try
                {
                    writePage(page);
                    // The next link is read before the page is released.
                    pageId = page.getNextPageId();
                }
                finally
                {
                    page.releasePage();
                }
            }
        }
        catch (IOException e)
        {
            // Write failures surface as error 75000 carrying the I/O message. The control page is
            // released in every case.
            throw new dbexcpException(75000, new Object[] { e.getMessage() });
        }
        finally
        {
            cp.releasePage();
        }
    }
}
