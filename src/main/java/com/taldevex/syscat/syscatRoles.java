package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the roles system catalog.
// Key: roleName. Data: roleId.
public class syscatRoles extends syscatCatalog
{
    private String roleName;
    /**
     * The id is data, not key, so looking a role up by id scans the whole catalog (see
     * getRoleName).
     */
    private int roleId;

    public syscatRoles()
    {
    }

    public void putRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void putRoleId(int roleId)
    {
        this.roleId = roleId;
    }

    public int getRoleId()
    {
        return roleId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_ROLES);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // A null name is stored as an empty string key and reads back as empty.
        roleName = syscatStatic.getKeyString(btreeKey, 0);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // The data is one 4-byte int, matching constructData.
        roleId = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_ROLES];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            syscatStatic.addKeyString(key, roleName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        return syscatStatic.buildData(new Object[] {
            new Integer(roleId)});
    }
}
