package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the referential constraints system catalog.
public class syscatReferentialConstraints extends syscatCatalog
{
    private int constraintSchemaId;
    private int constraintTableId;
    private int constraintId;
    private int referenceTableId;

    public syscatReferentialConstraints()
    {
    }

    public int getConstraintSchemaId()
    {
        return constraintSchemaId;
    }

    public int getConstraintTableId()
    {
        return constraintTableId;
    }

    public int getConstraintId()
    {
        return constraintId;
    }

    public int getReferenceTableId()
    {
        return referenceTableId;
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
