package com.taldevex.ctl;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;

// Reads and writes the ctl file of a database (log directory and options).
public class ctlManager
{
    private database db;

    public ctlManager(database db)
    {
        this.db = db;
    }

    public String getWalDir() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void optWrite(String walDir) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getCtlFileName() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void deleteFile() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
