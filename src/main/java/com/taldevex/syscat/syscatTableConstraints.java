package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the table constraints system catalog.
// Key: schemaId, tableId, constraintName. Data: constraintId, type, isDeferrable,
// isInitiallyDeferred.
public class syscatTableConstraints extends syscatCatalog
{
    private int schemaId;
    private int tableId;
    private String constraintName;
    private int constraintId;
    private String type;
    private int isDeferrable;
    private int isInitiallyDeferred;

    public syscatTableConstraints()
    {
    }

    public void putSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public void putTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void putConstraintName(String constraintName)
    {
        this.constraintName = constraintName;
    }

    public String getConstraintName()
    {
        return constraintName;
    }

    public void putConstraintId(int constraintId)
    {
        this.constraintId = constraintId;
    }

    public int getConstraintId()
    {
        return constraintId;
    }

    public void putType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void putIsDeferrable(int isDeferrable)
    {
        this.isDeferrable = isDeferrable;
    }

    public int getIsDeferrable()
    {
        return isDeferrable;
    }

    public void putIsInitiallyDeferred(int isInitiallyDeferred)
    {
        this.isInitiallyDeferred = isInitiallyDeferred;
    }

    public int getIsInitiallyDeferred()
    {
        return isInitiallyDeferred;
    }

    public int getInternalPageId() throws dbexcpException
    {
        // Only the tableConstraints catalog page id is returned; each catalog row class passes its
        // own constant.
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_TABLECONSTRAINTS);
    }

    /**
     * Positions 0, 1 and 2 follow the order constructKey adds schemaId, tableId and
     * constraintName.
     */
    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        schemaId = syscatStatic.getKeyInt(btreeKey, 0);
        tableId = syscatStatic.getKeyInt(btreeKey, 1);
        constraintName = syscatStatic.getKeyString(btreeKey, 2);
    }

    /**
     * Fields are read in exactly the order constructData writes them: constraintId, type,
     * isDeferrable, isInitiallyDeferred. Reordering either side misreads every stored row.
     */
    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        constraintId = in.getInt();
        type = syscatStatic.readString(in);
        isDeferrable = in.getInt();
        isInitiallyDeferred = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // Uses the full key width from the catalog constants, so every key field is included.
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_TABLECONSTRAINTS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        // A field is added only when numKeyFlds exceeds its position, so 1 gives schemaId alone
        // and 2 gives schemaId plus tableId as a shorter prefix key. 0 gives an empty key, and
        // values above 3 add nothing more.
        btreeKey key = new btreeKey();
        if (numKeyFlds > 0)
        {
            key.addIntElement(schemaId);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(tableId);
        }
        if (numKeyFlds > 2)
        {
            syscatStatic.addKeyString(key, constraintName);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The element order and boxed types must mirror extractDataFromBuffer, where the three int
        // fields are read with getInt.
        return syscatStatic.buildData(new Object[] {
            new Integer(constraintId), type, new Integer(isDeferrable),
            new Integer(isInitiallyDeferred)});
    }
}
