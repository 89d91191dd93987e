package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of a privileges system catalog (table or routine privileges).
// Key: schemaId, objectId (table or routine id), granteeId, grantorId, privilegeType.
// Data: isGrantable.
public abstract class syscatPrivileges extends syscatCatalog
{
    /**
     * Shared by table and routine privileges; subclasses give the catalog page and the key count.
     */
    private int schemaId;
    /**
     * Protected so subclasses can expose it under their own name, as putRoutineId does.
     */
    protected int objectId;
    private int granteeId;
    private int grantorId;
    private String privilegeType;
    private byte isGrantable;

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    // The table or routine id.
    public void putObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    public void putGranteeId(int granteeId)
    {
        this.granteeId = granteeId;
    }

    public int getGranteeId()
    {
        return granteeId;
    }

    public void putGrantorId(int grantorId)
    {
        this.grantorId = grantorId;
    }

    public int getGrantorId()
    {
        return grantorId;
    }

    public void putPrivilegeType(String privilegeType)
    {
        this.privilegeType = privilegeType;
    }

    public String getPrivilegeType()
    {
        return privilegeType;
    }

    public void putIsGrantable(byte isGrantable)
    {
        this.isGrantable = isGrantable;
    }

    public byte getIsGrantable()
    {
        return isGrantable;
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Positions follow the key order written by constructKey; the two must change together.
        schemaId = syscatStatic.getKeyInt(btreeKey, 0);
        objectId = syscatStatic.getKeyInt(btreeKey, 1);
        granteeId = syscatStatic.getKeyInt(btreeKey, 2);
        grantorId = syscatStatic.getKeyInt(btreeKey, 3);
        // A null type is stored as an empty string key, so it reads back as empty, not null.
        privilegeType = syscatStatic.getKeyString(btreeKey, 4);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        isGrantable = in.getByte();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // Fields past the count are left out even when set, giving a prefix key; counts above five
        // still give all five fields.
        if (numKeyFlds > 0)
        {
            key.addIntElement(schemaId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(objectId);
        }
        if (numKeyFlds > 2)
        {
            key.addIntElement(granteeId);
        }
        if (numKeyFlds > 3)
        {
            key.addIntElement(grantorId);
        }
        if (numKeyFlds > 4)
        {
            syscatStatic.addKeyString(key, privilegeType);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The data is only the grantable byte, read back by extractDataFromBuffer with getByte.
        return syscatStatic.buildData(new Object[] {
            new Byte(isGrantable)});
    }
}
