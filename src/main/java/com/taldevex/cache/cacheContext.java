package com.taldevex.cache;

import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileDatabaseFile;

// Mediator between the cache of one database and its database files.
public class cacheContext
{
    private database db;
    private fileDatabaseFile databaseFile;

    public cacheContext(database db)
    {
        this.db = db;
    }

    public void setDatabase(fileDatabaseFile databaseFile)
    {
        this.databaseFile = databaseFile;
    }

    public fileDatabaseFile getDatabase()
    {
        return databaseFile;
    }

    public String getDatabaseName()
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getDatabaseFileName(int fileno)
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getDatabaseFileNames() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public fileDatabaseFile getDatabaseFile(int fileno) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDatabaseFile(fileDatabaseFile file, int fileno)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void syncDataPages() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void closeDatabaseFiles() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
