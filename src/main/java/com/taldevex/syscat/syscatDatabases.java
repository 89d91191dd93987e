package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the databases system catalog.
public class syscatDatabases extends syscatCatalog
{
    private String ownerName;
    private int creationMajorVersion;
    private int creationMinorVersion;

    public syscatDatabases()
    {
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public int getCreationMajorVersion()
    {
        return creationMajorVersion;
    }

    public int getCreationMinorVersion()
    {
        return creationMinorVersion;
    }

    public int getInternalPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getNumKeyFlds()
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange constructData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
