package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the trigger columns system catalog.
// Key: tableId, triggerId, columnId. Data: none.
public class syscatTriggerColumns extends syscatCatalog
{
    private int tableId;
    private int triggerId;
    private int columnId;

    public syscatTriggerColumns()
    {
    }

    public syscatTriggerColumns(int tableId, int triggerId, int columnId)
    {
        this.tableId = tableId;
        this.triggerId = triggerId;
        this.columnId = columnId;
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void putTriggerId(int triggerId)
    {
        this.triggerId = triggerId;
    }

    public int getTriggerId()
    {
        return triggerId;
    }

    public void putColumnId(int columnId)
    {
        this.columnId = columnId;
    }

    public int getColumnId()
    {
        return columnId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TRIGGERCOLUMNS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // All three fields live in the key, at positions matching the order in which constructKey
        // adds them.
        tableId = syscatStatic.getKeyInt(btreeKey, 0);
        triggerId = syscatStatic.getKeyInt(btreeKey, 1);
        columnId = syscatStatic.getKeyInt(btreeKey, 2);
    }

    /**
     * There is nothing to read because the row has no data part; the key carries every field.
     */
    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // no data fields
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TRIGGERCOLUMNS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // With 1 the key is tableId alone, and with 2 it is tableId plus triggerId. These are
        // prefixes over a table's or a trigger's column rows.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(tableId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(triggerId);
        }
        if (numKeyFlds > 2)
        {
            key.addIntElement(columnId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // buildData gets no fields, mirroring the empty extractDataFromBuffer.
        return syscatStatic.buildData(new Object[] {});
    }
}
