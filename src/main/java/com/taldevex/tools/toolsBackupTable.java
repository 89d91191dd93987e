package com.taldevex.tools;

import java.io.InputStream;
import java.io.OutputStream;

// Options of a table backup or restore: the table and the stream the pages go to or come from.
public class toolsBackupTable
{
    public String getSchemaName()
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getTableName()
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getInputStream()
    {
        throw new UnsupportedOperationException("gap");
    }

    public OutputStream getOutputStream()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getCancel()
    {
        throw new UnsupportedOperationException("gap");
    }
}
