package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the tables system catalog.
public class syscatTables extends syscatCatalog
{
    private int schemaId;
    private String tableName;
    private int tableId;
    private int tableType;
    private int tableOrgType;
    private int firstPage;
    private int pageSizeInK;
    private dtDateTime modTime;

    public syscatTables()
    {
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public void putTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public int getTableId()
    {
        return tableId;
    }

    public int getTableType()
    {
        return tableType;
    }

    public int getTableOrgType()
    {
        return tableOrgType;
    }

    public int getFirstPage()
    {
        return firstPage;
    }

    public int getPageSizeInK()
    {
        return pageSizeInK;
    }

    public void putModTime(dtDateTime modTime)
    {
        this.modTime = modTime;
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
