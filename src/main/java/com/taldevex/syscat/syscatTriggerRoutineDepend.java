package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the trigger routine dependencies system catalog.
// Key: routineId, triggerId. Data: none.
public class syscatTriggerRoutineDepend extends syscatCatalog
{
    private int routineId;
    private int triggerId;

    public syscatTriggerRoutineDepend()
    {
    }

    /**
     * The argument order matches the key order, with routineId first.
     */
    public syscatTriggerRoutineDepend(int routineId, int triggerId)
    {
        this.routineId = routineId;
        this.triggerId = triggerId;
    }

    public void putRoutineId(int routineId)
    {
        this.routineId = routineId;
    }

    public int getRoutineId()
    {
        return routineId;
    }

    public void putTriggerId(int triggerId)
    {
        this.triggerId = triggerId;
    }

    public int getTriggerId()
    {
        return triggerId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TRIGGERROUTINEDEPEND);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // routineId comes first in the key, so a one-field prefix groups all rows for one routine.
        routineId = syscatStatic.getKeyInt(btreeKey, 0);
        triggerId = syscatStatic.getKeyInt(btreeKey, 1);
    }

    /**
     * No data part; the row is fully described by its key.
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
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TRIGGERROUTINEDEPEND];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // 1 gives routineId alone and 2 adds triggerId; 0 gives an empty key.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(routineId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(triggerId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // No data fields; this must stay in step with the empty extractDataFromBuffer.
        return syscatStatic.buildData(new Object[] {});
    }
}
