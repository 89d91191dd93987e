package com.taldevex.table;

import com.taldevex.backup.backupTablePages;
import com.taldevex.backup.backupTables;
import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;

import java.io.OutputStream;

// Backup formatter for the pages of a heap-organized table.
public class tableBackupTablePages extends backupTablePages
{
    public tableBackupTablePages(backupTablesHeader header, defTable defTable, OutputStream out,
        backupTables tablesBackup)
    {
        super(header, defTable, out, tablesBackup);
    }

    public void backup() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
