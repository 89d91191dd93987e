package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the trigger columns system catalog.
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

    public int getTableId()
    {
        return tableId;
    }

    public int getTriggerId()
    {
        return triggerId;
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
