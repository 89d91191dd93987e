package com.taldevex.syscat;

import com.taldevex.dbexcp.dbexcpException;

// Row of the table privileges system catalog.
// Key: schemaId, tableId, granteeId, grantorId, privilegeType. Data: isGrantable.
public class syscatTablePrivileges extends syscatPrivileges
{
    public syscatTablePrivileges()
    {
    }

    /**
     * The table id is kept in the inherited objectId field, so putTableId and getTableId read and
     * write that same value.
     */
    public void putTableId(int tableId)
    {
        this.objectId = tableId;
    }

    public int getTableId()
    {
        return objectId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TABLEPRIVILEGES);
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TABLEPRIVILEGES];
    }
}
