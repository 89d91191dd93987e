package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the temporary tables system catalog.
// Key: tableName. Data: controlPageId.
public class syscatTempTables extends syscatCatalog
{
    private String tableName;
    private int controlPageId;

    public syscatTempTables()
    {
    }

    /**
     * This sets both the key field and the only data field, so the object is ready for
     * constructKey and constructData.
     */
    public syscatTempTables(String tableName, int controlPageId)
    {
        this.tableName = tableName;
        this.controlPageId = controlPageId;
    }

    public void putTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void putControlPageId(int controlPageId)
    {
        this.controlPageId = controlPageId;
    }

    public int getControlPageId()
    {
        return controlPageId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TEMPTABLES);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // The key holds only tableName, with no schema id, unlike syscatTables.
        tableName = syscatStatic.getKeyString(btreeKey, 0);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // The data part is a single int; it must stay in step with constructData.
        controlPageId = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TEMPTABLES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // Any numKeyFlds above 0 adds tableName; 0 gives an empty key.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            syscatStatic.addKeyString(key, tableName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        return syscatStatic.buildData(new Object[] {
            new Integer(controlPageId)});
    }
}
