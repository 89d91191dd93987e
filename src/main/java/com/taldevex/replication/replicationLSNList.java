package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLSN;

import java.io.File;

// List of LSNs, filled first and then read back; entries past the memory size go to a temp file.
public class replicationLSNList
{
    public replicationLSNList(int memorySize, File tempFile) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void add(walLSN lsn) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void stopAddStartEnumerate() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN nextLSN() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
