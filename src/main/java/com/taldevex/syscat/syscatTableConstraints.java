package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the table constraints system catalog.
public class syscatTableConstraints extends syscatCatalog
{
    private int schemaId;
    private int constraintId;
    private String constraintName;
    private String type;
    private int isDeferrable;
    private int isInitiallyDeferred;

    public syscatTableConstraints()
    {
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public int getConstraintId()
    {
        return constraintId;
    }

    public void putConstraintName(String constraintName)
    {
        this.constraintName = constraintName;
    }

    public String getConstraintName()
    {
        return constraintName;
    }

    public String getType()
    {
        return type;
    }

    public int getIsDeferrable()
    {
        return isDeferrable;
    }

    public int getIsInitiallyDeferred()
    {
        return isInitiallyDeferred;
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
