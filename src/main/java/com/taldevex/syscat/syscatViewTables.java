package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the view tables system catalog.
// Key: viewSchemaId, viewId, tableSchemaId, tableId, tableColumnId. Data: none.
public class syscatViewTables extends syscatCatalog
{
    private int viewSchemaId;
    private int viewId;
    private int tableSchemaId;
    private int tableId;
    private int tableColumnId;

    public syscatViewTables()
    {
    }

    public void putViewSchemaId(int viewSchemaId)
    {
        this.viewSchemaId = viewSchemaId;
    }

    public int getViewSchemaId()
    {
        return viewSchemaId;
    }

    public void putViewId(int viewId)
    {
        this.viewId = viewId;
    }

    public int getViewId()
    {
        return viewId;
    }

    public void putTableSchemaId(int tableSchemaId)
    {
        this.tableSchemaId = tableSchemaId;
    }

    public int getTableSchemaId()
    {
        return tableSchemaId;
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void putTableColumnId(int tableColumnId)
    {
        this.tableColumnId = tableColumnId;
    }

    public int getTableColumnId()
    {
        return tableColumnId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_VIEWTABLES);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Positions 0 to 4 follow the order in which constructKey adds the fields. Changing one
        // order without the other would load each field from the wrong key element.
        viewSchemaId = syscatStatic.getKeyInt(btreeKey, 0);
        viewId = syscatStatic.getKeyInt(btreeKey, 1);
        tableSchemaId = syscatStatic.getKeyInt(btreeKey, 2);
        tableId = syscatStatic.getKeyInt(btreeKey, 3);
        tableColumnId = syscatStatic.getKeyInt(btreeKey, 4);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // no data fields
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // The full key uses the column count that SYSCAT_NUM_KEY_COLS gives for this catalog.
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_VIEWTABLES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // A count of 0 or less gives an empty key, and 5 or more gives all five fields. Counts in
        // between give a prefix: 2 gives viewSchemaId and viewId only.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(viewSchemaId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(viewId);
        }
        if (numKeyFlds > 2)
        {
            key.addIntElement(tableSchemaId);
        }
        if (numKeyFlds > 3)
        {
            key.addIntElement(tableId);
        }
        if (numKeyFlds > 4)
        {
            key.addIntElement(tableColumnId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The row has no data fields, so the data is built from an empty list and
        // extractDataFromBuffer reads nothing back.
        return syscatStatic.buildData(new Object[] {});
    }
}
