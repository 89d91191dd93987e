package com.taldevex.syscat;

import com.taldevex.dbexcp.dbexcpException;

// Row of the routine privileges system catalog.
// Key: schemaId, routineId, granteeId, grantorId, privilegeType. Data: isGrantable.
public class syscatRoutinePrivileges extends syscatPrivileges
{
    public syscatRoutinePrivileges()
    {
    }

    public void putRoutineId(int routineId)
    {
        // The routine id lives in the shared objectId field, the second key field of the
        // privileges layout.
        this.objectId = routineId;
    }

    public int getRoutineId()
    {
        return objectId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_ROUTINEPRIVILEGES);
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_ROUTINEPRIVILEGES];
    }
}
