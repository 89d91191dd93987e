package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the indexes system catalog.
public class syscatIndexes extends syscatCatalog
{
    private int indexId;
    private String indexName;
    private int indexType;
    private int indexOrgType;
    private int indexPageSize;
    private int firstPage;
    private bufferRange colListBuf;

    public syscatIndexes()
    {
    }

    public int getIndexId()
    {
        return indexId;
    }

    public void putIndexName(String indexName)
    {
        this.indexName = indexName;
    }

    public String getIndexName()
    {
        return indexName;
    }

    public void putIndexType(int indexType)
    {
        this.indexType = indexType;
    }

    public int getIndexType()
    {
        return indexType;
    }

    public void putIndexOrgType(int indexOrgType)
    {
        this.indexOrgType = indexOrgType;
    }

    public int getIndexOrgType()
    {
        return indexOrgType;
    }

    public void putIndexPageSize(int indexPageSize)
    {
        this.indexPageSize = indexPageSize;
    }

    public int getIndexPageSize()
    {
        return indexPageSize;
    }

    public int getFirstPage()
    {
        return firstPage;
    }

    public void putColListBuf(bufferRange colListBuf)
    {
        this.colListBuf = colListBuf;
    }

    public bufferRange getColListBuf()
    {
        return colListBuf;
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
