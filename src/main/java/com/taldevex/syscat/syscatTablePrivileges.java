package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the table privileges system catalog.
public class syscatTablePrivileges extends syscatCatalog
{
    private int schemaId;
    private int tableId;
    private int grantorId;
    private int granteeId;
    private String privilegeType;
    private byte isGrantable;

    public syscatTablePrivileges()
    {
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public void putGrantorId(int grantorId)
    {
        this.grantorId = grantorId;
    }

    public void putGranteeId(int granteeId)
    {
        this.granteeId = granteeId;
    }

    public void putPrivilegeType(String privilegeType)
    {
        this.privilegeType = privilegeType;
    }

    public void putIsGrantable(byte isGrantable)
    {
        this.isGrantable = isGrantable;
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
