package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the indexes system catalog.
// Key: tableId, indexName. Data: indexId, indexType, indexOrgType, indexPageSize, firstPage,
// colListBuf.
public class syscatIndexes extends syscatCatalog
{
    private int tableId;
    private String indexName;
    private int indexId;
    private int indexType;
    private int indexOrgType;
    private int indexPageSize;
    private int firstPage;
    private bufferRange colListBuf;

    public syscatIndexes()
    {
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void putIndexName(String indexName)
    {
        this.indexName = indexName;
    }

    public String getIndexName()
    {
        return indexName;
    }

    public void putIndexId(int indexId)
    {
        this.indexId = indexId;
    }

    public int getIndexId()
    {
        return indexId;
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

    public void putFirstPage(int firstPage)
    {
        this.firstPage = firstPage;
    }

    public int getFirstPage()
    {
        return firstPage;
    }

    /**
     * Keeps the buffer given rather than a copy; its content is the form
     * syscatIxColList.constructBuf writes.
     */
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
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_INDEXES);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Key positions: tableId at 0 and indexName at 1.
        tableId = syscatStatic.getKeyInt(btreeKey, 0);
        indexName = syscatStatic.getKeyString(btreeKey, 1);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // Five ints followed by the column list buffer, in the order constructData writes them.
        bufferInputStream in = new bufferInputStream(range);
        indexId = in.getInt();
        indexType = in.getInt();
        indexOrgType = in.getInt();
        indexPageSize = in.getInt();
        firstPage = in.getInt();
        // The column list is read last as a raw buffer; syscatIxColList.extractData decodes it.
        colListBuf = syscatStatic.readBuffer(in);
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // The full key has 2 fields for this catalog: tableId and indexName.
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_INDEXES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // numKeyFlds 1 keys on tableId alone, 2 adds the index name, and 0 or less gives an empty
        // key.
        if (numKeyFlds > 0)
        {
            key.addIntElement(tableId);
        }
        if (numKeyFlds > 1)
        {
            syscatStatic.addKeyString(key, indexName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The order must match extractDataFromBuffer. colListBuf is stored as a buffer value, not
        // as ints.
        return syscatStatic.buildData(new Object[] {
            new Integer(indexId), new Integer(indexType), new Integer(indexOrgType),
            new Integer(indexPageSize), new Integer(firstPage), colListBuf});
    }
}
