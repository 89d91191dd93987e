package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the space release system catalog.
// Key: fileNumber, firstPageId. Data: bytesOffset, lastPageId, pageType, pageId, schemaId, tableId,
// tableName, replicationFlag.
public class syscatIntSpaceRel extends syscatCatalog
{
    private int fileNumber;
    private int firstPageId;
    private int bytesOffset;
    private int lastPageId;
    private int pageType;
    private int pageId;
    private int schemaId;
    private int tableId;
    private String tableName;
    private byte replicationFlag;

    public syscatIntSpaceRel()
    {
    }

    public void putFileNumber(int fileNumber)
    {
        this.fileNumber = fileNumber;
    }

    public int getFileNumber()
    {
        return fileNumber;
    }

    public void putFirstPageId(int firstPageId)
    {
        this.firstPageId = firstPageId;
    }

    public int getFirstPageId()
    {
        return firstPageId;
    }

    public void putBytesOffset(int bytesOffset)
    {
        this.bytesOffset = bytesOffset;
    }

    public int getBytesOffset()
    {
        return bytesOffset;
    }

    public void putLastPageId(int lastPageId)
    {
        this.lastPageId = lastPageId;
    }

    public int getLastPageId()
    {
        return lastPageId;
    }

    public void putPageType(int pageType)
    {
        this.pageType = pageType;
    }

    public int getPageType()
    {
        return pageType;
    }

    public void putPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public int getPageId()
    {
        return pageId;
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void putTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void putReplicationFlag(byte replicationFlag)
    {
        this.replicationFlag = replicationFlag;
    }

    public byte getReplicationFlag()
    {
        return replicationFlag;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_INTSPACEREL);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Key positions: fileNumber at 0 and firstPageId at 1; everything else in the row is data.
        fileNumber = syscatStatic.getKeyInt(btreeKey, 0);
        firstPageId = syscatStatic.getKeyInt(btreeKey, 1);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // Data order is six ints, then tableName as a string, then replicationFlag as one byte.
        // constructData writes the same order.
        bytesOffset = in.getInt();
        lastPageId = in.getInt();
        pageType = in.getInt();
        pageId = in.getInt();
        schemaId = in.getInt();
        tableId = in.getInt();
        tableName = syscatStatic.readString(in);
        replicationFlag = in.getByte();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // The full key has 2 fields, from SYSCAT_NUM_KEY_COLS[SYSCAT_INTSPACEREL].
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_INTSPACEREL];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // numKeyFlds 1 keys on fileNumber alone. 2 adds firstPageId, and 0 or less gives an empty
        // key.
        if (numKeyFlds > 0)
        {
            key.addIntElement(fileNumber);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(firstPageId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // Values are boxed in the order extractDataFromBuffer reads them. replicationFlag stays a
        // Byte so that it is read back with getByte.
        return syscatStatic.buildData(new Object[] {
            new Integer(bytesOffset), new Integer(lastPageId), new Integer(pageType),
            new Integer(pageId), new Integer(schemaId), new Integer(tableId), tableName,
            new Byte(replicationFlag)});
    }
}
