package com.taldevex.dpage;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

// Page zero of a database file: database version, file page size, create state and expiry.
public class dpagePageZero extends cacheCorePage
{
    public dpagePageZero(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }

    public int getDbVersion()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putDbVersion(int dbVersion) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFilePageSize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putFilePageSize(int pageSizeInK) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getDbCreateInProgress()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putDbCreateInProgress(int inProgress) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long getExpirationDate()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putExpirationDate(long expirationDate) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLogEncrypted()
    {
        throw new UnsupportedOperationException("gap");
    }
}
