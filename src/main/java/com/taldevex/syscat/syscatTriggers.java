package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

// Row of the triggers system catalog.
// Key: triggerSchemaId, triggerName. Data: tableId, triggerId, triggerObjectId, tableSchemaId,
// event, time, granularity, isColumnListImplicit, isAtomic, oldRowValue, newRowValue,
// oldTableValue, newTableValue, creation, searchCondition.
public class syscatTriggers extends syscatCatalog
{
    private int triggerSchemaId;
    private String triggerName;
    private int tableId;
    private int triggerId;
    private int triggerObjectId;
    private int tableSchemaId;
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

    /**
     * Parameter order differs from storage order. Here tableId comes first, while the key stores
     * triggerSchemaId and triggerName and the data begins with tableId. Match arguments by name
     * when calling, since many adjacent parameters share a type.
     */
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

    public void putTriggerSchemaId(int triggerSchemaId)
    {
        this.triggerSchemaId = triggerSchemaId;
    }

    public int getTriggerSchemaId()
    {
        return triggerSchemaId;
    }

    public void putTriggerName(String triggerName)
    {
        this.triggerName = triggerName;
    }

    public String getTriggerName()
    {
        return triggerName;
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

    public void putTriggerObjectId(int triggerObjectId)
    {
        this.triggerObjectId = triggerObjectId;
    }

    public int getTriggerObjectId()
    {
        return triggerObjectId;
    }

    public void putTableSchemaId(int tableSchemaId)
    {
        this.tableSchemaId = tableSchemaId;
    }

    public int getTableSchemaId()
    {
        return tableSchemaId;
    }

    public void putEvent(String event)
    {
        this.event = event;
    }

    public String getEvent()
    {
        return event;
    }

    public void putTime(String time)
    {
        this.time = time;
    }

    public String getTime()
    {
        return time;
    }

    public void putGranularity(String granularity)
    {
        this.granularity = granularity;
    }

    public String getGranularity()
    {
        return granularity;
    }

    public void putIsColumnListImplicit(byte isColumnListImplicit)
    {
        this.isColumnListImplicit = isColumnListImplicit;
    }

    public byte getIsColumnListImplicit()
    {
        return isColumnListImplicit;
    }

    public void putIsAtomic(byte isAtomic)
    {
        this.isAtomic = isAtomic;
    }

    public byte getIsAtomic()
    {
        return isAtomic;
    }

    public void putOldRowValue(String oldRowValue)
    {
        this.oldRowValue = oldRowValue;
    }

    public String getOldRowValue()
    {
        return oldRowValue;
    }

    public void putNewRowValue(String newRowValue)
    {
        this.newRowValue = newRowValue;
    }

    public String getNewRowValue()
    {
        return newRowValue;
    }

    public void putOldTableValue(String oldTableValue)
    {
        this.oldTableValue = oldTableValue;
    }

    public String getOldTableValue()
    {
        return oldTableValue;
    }

    public void putNewTableValue(String newTableValue)
    {
        this.newTableValue = newTableValue;
    }

    public String getNewTableValue()
    {
        return newTableValue;
    }

    public void putCreation(dtDateTime creation)
    {
        this.creation = creation;
    }

    public dtDateTime getCreation()
    {
        return creation;
    }

    public void putSearchCondition(String searchCondition)
    {
        this.searchCondition = searchCondition;
    }

    public String getSearchCondition()
    {
        return searchCondition;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TRIGGERS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Only triggerSchemaId and triggerName are key fields. tableId and triggerId are data
        // fields, so a key prefix cannot select triggers by table.
        triggerSchemaId = syscatStatic.getKeyInt(btreeKey, 0);
        triggerName = syscatStatic.getKeyString(btreeKey, 1);
    }

    /**
     * The read order must match constructData exactly: four ints, three strings, two bytes, four
     * strings, a date-time, then searchCondition. One extra or missing read shifts every later
     * field.
     */
    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        tableId = in.getInt();
        triggerId = in.getInt();
        triggerObjectId = in.getInt();
        tableSchemaId = in.getInt();
        event = syscatStatic.readString(in);
        time = syscatStatic.readString(in);
        granularity = syscatStatic.readString(in);
        // The two flags are single bytes, written as Byte in constructData. Reading them as ints
        // would misalign the strings after them.
        isColumnListImplicit = in.getByte();
        isAtomic = in.getByte();
        oldRowValue = syscatStatic.readString(in);
        newRowValue = syscatStatic.readString(in);
        oldTableValue = syscatStatic.readString(in);
        newTableValue = syscatStatic.readString(in);
        creation = syscatStatic.readDateTime(in);
        searchCondition = syscatStatic.readString(in);
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TRIGGERS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // 1 gives triggerSchemaId alone, a prefix shared by every trigger row in that schema. 2
        // adds triggerName, and 0 gives an empty key.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(triggerSchemaId);
        }
        if (numKeyFlds > 1)
        {
            syscatStatic.addKeyString(key, triggerName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // This array is the stored layout. Keep the element order and boxed widths (Integer, Byte)
        // identical to the reads in extractDataFromBuffer.
        return syscatStatic.buildData(new Object[] {
            new Integer(tableId), new Integer(triggerId), new Integer(triggerObjectId),
            new Integer(tableSchemaId), event, time, granularity,
            new Byte(isColumnListImplicit), new Byte(isAtomic), oldRowValue, newRowValue,
            oldTableValue, newTableValue, creation, searchCondition});
    }
}
