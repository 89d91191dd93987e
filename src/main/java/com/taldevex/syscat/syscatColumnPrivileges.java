package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.dbexcp.dbexcpException;

// Row of the column privileges system catalog.
// Key: schemaId, tableId, columnId, granteeId, grantorId, privilegeType. Data: isGrantable.
public class syscatColumnPrivileges extends syscatPrivileges
{
    private int columnId;

    public syscatColumnPrivileges()
    {
    }

    public void putTableId(int tableId)
    {
        // The table id is kept in the inherited objectId field, which is also the second key
        // field.
        this.objectId = tableId;
    }

    public int getTableId()
    {
        return objectId;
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
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_COLUMNPRIVILEGES);
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_COLUMNPRIVILEGES];
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Key fields are read by position, in the order constructKey adds them.
        putSchemaId(syscatStatic.getKeyInt(btreeKey, 0));
        objectId = syscatStatic.getKeyInt(btreeKey, 1);
        columnId = syscatStatic.getKeyInt(btreeKey, 2);
        putGranteeId(syscatStatic.getKeyInt(btreeKey, 3));
        putGrantorId(syscatStatic.getKeyInt(btreeKey, 4));
        putPrivilegeType(syscatStatic.getKeyString(btreeKey, 5));
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // The five int key fields in key order. The privilege type, the sixth and only string
        // field, is added separately below.
        int[] ints = {getSchemaId(), objectId, columnId, getGranteeId(), getGrantorId()};
        btreeKey key = new btreeKey();
        // Gives a key prefix: 3 gives schemaId, tableId, columnId, and 0 or less gives an empty
        // key.
        for (int i = 0; i < numKeyFlds && i < ints.length; i++)
        {
            key.addIntElement(ints[i]);
        }
        // The privilege type goes in only when all 6 fields are asked for, the catalog's count for
        // SYSCAT_COLUMNPRIVILEGES.
        if (numKeyFlds > 5)
        {
            syscatStatic.addKeyString(key, getPrivilegeType());
        }
        return key;
    }
}
