package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the role privileges system catalog: a role granted to a user or a role.
// Key: granteeId, roleId, grantorId. Data: isGrantable.
public class syscatRolePrivileges extends syscatCatalog
{
    private int granteeId;
    private int roleId;
    private int grantorId;
    private byte isGrantable;

    public syscatRolePrivileges()
    {
    }

    public void putGranteeId(int granteeId)
    {
        this.granteeId = granteeId;
    }

    public int getGranteeId()
    {
        return granteeId;
    }

    public void putRoleId(int roleId)
    {
        this.roleId = roleId;
    }

    public int getRoleId()
    {
        return roleId;
    }

    public void putGrantorId(int grantorId)
    {
        this.grantorId = grantorId;
    }

    public int getGrantorId()
    {
        return grantorId;
    }

    public void putIsGrantable(byte isGrantable)
    {
        this.isGrantable = isGrantable;
    }

    public byte getIsGrantable()
    {
        return isGrantable;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_ROLEPRIVILEGES);
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_ROLEPRIVILEGES];
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // The grantee comes first, so a one-field prefix selects all roles held by one grantee, as
        // checkForRolePriv does.
        granteeId = syscatStatic.getKeyInt(btreeKey, 0);
        roleId = syscatStatic.getKeyInt(btreeKey, 1);
        grantorId = syscatStatic.getKeyInt(btreeKey, 2);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        // One byte of data; a nonzero value means grantable to the privilege checks.
        isGrantable = new bufferInputStream(range).getByte();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // The array order is the key order and must match extractKeyFlds.
        int[] ints = {granteeId, roleId, grantorId};
        btreeKey key = new btreeKey();
        // Also bounded by the array, so any count above three gives exactly three fields, and zero
        // or less gives an empty key.
        for (int i = 0; i < numKeyFlds && i < ints.length; i++)
        {
            key.addIntElement(ints[i]);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        return syscatStatic.buildData(new Object[] {new Byte(isGrantable)});
    }
}
