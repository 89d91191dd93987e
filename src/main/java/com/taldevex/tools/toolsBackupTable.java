package com.taldevex.tools;

import java.io.InputStream;
import java.io.OutputStream;

// Options of a table backup or restore: the table and the stream the pages go to or come from.
// A restore takes the schema and table names to restore to; null keeps the backup's names.
public class toolsBackupTable
{
    private String schemaName;
    private String tableName;
    private InputStream in;
    private OutputStream out;
    /**
     * Volatile, so a cancel set from another thread is seen by the running backup or restore.
     */
    private volatile boolean cancel;

    /**
     * Backup form: pages are written to out, and the input stream stays null.
     */
    public toolsBackupTable(String schemaName, String tableName, OutputStream out)
    {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.out = out;
    }

    /**
     * Restore form: pages are read from in, and the output stream stays null.
     */
    public toolsBackupTable(String schemaName, String tableName, InputStream in)
    {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.in = in;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public InputStream getInputStream()
    {
        return in;
    }

    public OutputStream getOutputStream()
    {
        return out;
    }

    public boolean getCancel()
    {
        return cancel;
    }

    // Asks a running backup or restore to stop at its next page.
    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
    }
}
