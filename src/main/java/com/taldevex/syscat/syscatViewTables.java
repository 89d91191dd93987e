package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the view tables system catalog (tables and columns a view uses).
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
