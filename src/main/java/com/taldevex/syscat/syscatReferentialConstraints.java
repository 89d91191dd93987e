package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the referential constraints system catalog.
// Key: constraintSchemaId, constraintTableId, constraintId. Data: referenceTableId.
public class syscatReferentialConstraints extends syscatCatalog
{
    private int constraintSchemaId;
    private int constraintTableId;
    private int constraintId;
    /**
     * Only the referenced table's id is kept, with no schema id, so lookups by it match on table
     * id alone.
     */
    private int referenceTableId;

    public syscatReferentialConstraints()
    {
    }

    public void putConstraintSchemaId(int constraintSchemaId)
    {
        this.constraintSchemaId = constraintSchemaId;
    }

    public int getConstraintSchemaId()
    {
        return constraintSchemaId;
    }

    public void putConstraintTableId(int constraintTableId)
    {
        this.constraintTableId = constraintTableId;
    }

    public int getConstraintTableId()
    {
        return constraintTableId;
    }

    public void putConstraintId(int constraintId)
    {
        this.constraintId = constraintId;
    }

    public int getConstraintId()
    {
        return constraintId;
    }

    public void putReferenceTableId(int referenceTableId)
    {
        this.referenceTableId = referenceTableId;
    }

    public int getReferenceTableId()
    {
        return referenceTableId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_REFERENTIALCONSTRAINTS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // Positions must follow the order constructKey writes: schema, table, constraint.
        constraintSchemaId = syscatStatic.getKeyInt(btreeKey, 0);
        constraintTableId = syscatStatic.getKeyInt(btreeKey, 1);
        constraintId = syscatStatic.getKeyInt(btreeKey, 2);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // The data is one 4-byte int, as constructData writes it.
        referenceTableId = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        // Comes from the same table the header page uses when it creates this catalog's btree.
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_REFERENTIALCONSTRAINTS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // A count below three builds a prefix key; 2 gives schema and table only, which selects
        // every constraint of one table.
        if (numKeyFlds > 0)
        {
            key.addIntElement(constraintSchemaId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(constraintTableId);
        }
        if (numKeyFlds > 2)
        {
            key.addIntElement(constraintId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        return syscatStatic.buildData(new Object[] {
            new Integer(referenceTableId)});
    }
}
