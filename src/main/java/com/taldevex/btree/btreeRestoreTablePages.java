package com.taldevex.btree;

import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.restore.restoreTablePages;
import com.taldevex.restore.restoreTables;

import java.io.InputStream;

// Restore of the pages of a btree-organized table.
public class btreeRestoreTablePages extends restoreTablePages
{
    public btreeRestoreTablePages(backupTablesHeader header, String schemaName, String tableName,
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
