package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the triggers system catalog.
public class syscatTriggers extends syscatCatalog
{
    private int tableId;
    private int triggerId;
    private int triggerObjectId;
    private int tableSchemaId;
    private int triggerSchemaId;
    private String triggerName;
    private String event;
    private String time;
    private String granularity;
    private byte isColumnListImplicit;
    private byte isAtomic;
    private String oldRowValue;
    private String newRowValue;
    private String oldTableValue;
    private String newTableValue;
    private dtDateTime creation;
    private String searchCondition;

    public syscatTriggers()
    {
    }

    public syscatTriggers(int tableId, int triggerId, int triggerObjectId, int tableSchemaId,
                          int triggerSchemaId, String triggerName, String event, String time,
                          String granularity, byte isColumnListImplicit, byte isAtomic,
                          String oldRowValue, String newRowValue, String oldTableValue,
                          String newTableValue, dtDateTime creation, String searchCondition)
    {
        this.tableId = tableId;
        this.triggerId = triggerId;
        this.triggerObjectId = triggerObjectId;
        this.tableSchemaId = tableSchemaId;
        this.triggerSchemaId = triggerSchemaId;
        this.triggerName = triggerName;
        this.event = event;
        this.time = time;
        this.granularity = granularity;
        this.isColumnListImplicit = isColumnListImplicit;
        this.isAtomic = isAtomic;
        this.oldRowValue = oldRowValue;
        this.newRowValue = newRowValue;
        this.oldTableValue = oldTableValue;
        this.newTableValue = newTableValue;
        this.creation = creation;
        this.searchCondition = searchCondition;
    }

    public int getTableId()
    {
        return tableId;
    }

    public int getTriggerId()
    {
        return triggerId;
    }

    public int getTableSchemaId()
    {
        return tableSchemaId;
    }

    public int getTriggerSchemaId()
    {
        return triggerSchemaId;
    }

    public String getTriggerName()
    {
        return triggerName;
    }

    public String getEvent()
    {
        return event;
    }

    public String getTime()
    {
        return time;
    }

    public String getGranularity()
    {
        return granularity;
    }

    public byte getIsColumnListImplicit()
    {
        return isColumnListImplicit;
    }

    public byte getIsAtomic()
    {
        return isAtomic;
    }

    public String getOldRowValue()
    {
        return oldRowValue;
    }

    public String getNewRowValue()
    {
        return newRowValue;
    }

    public String getOldTableValue()
    {
        return oldTableValue;
    }

    public String getNewTableValue()
    {
        return newTableValue;
    }

    public String getSearchCondition()
    {
        return searchCondition;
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
