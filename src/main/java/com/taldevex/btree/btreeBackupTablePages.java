package com.taldevex.btree;

import com.taldevex.backup.backupTablePages;
import com.taldevex.backup.backupTables;
import com.taldevex.backup.backupTablesHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;

import java.io.OutputStream;

// Backup formatter for the pages of a btree-organized table.
public class btreeBackupTablePages extends backupTablePages
{
    public btreeBackupTablePages(backupTablesHeader header, defTable defTable, OutputStream out,
        backupTables tablesBackup)
    {
        super(header, defTable, out, tablesBackup);
    }

    public void backup() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
