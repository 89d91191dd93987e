package com.taldevex.table;

import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.restore.restoreTablePages;
import com.taldevex.restore.restoreTables;

import java.io.InputStream;

// Restore of the pages of a heap-organized table.
public class tableRestoreTablePages extends restoreTablePages
{
    public tableRestoreTablePages(backupTablesHeader header, String schemaName, String tableName,
        InputStream input, restoreTables owner)
    {
        super(header, schemaName, tableName, input, owner);
    }

    protected int buildTablePages() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void updateSysTable(int numPages) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
