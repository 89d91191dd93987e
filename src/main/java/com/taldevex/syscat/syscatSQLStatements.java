package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the SQL statements system catalog.
// Key: objectType, objectId, sequence. Data: statementType, SQLText.
public class syscatSQLStatements extends syscatCatalog
{
    private String objectType;
    private int objectId;
    private int sequence;
    private int statementType;
    private String SQLText;

    public syscatSQLStatements()
    {
    }

    /**
     * The parameters do not follow the key order: objectId and sequence come before objectType.
     */
    public syscatSQLStatements(int objectId, int sequence, int statementType, String objectType,
                               String SQLText)
    {
        this.objectId = objectId;
        this.sequence = sequence;
        this.statementType = statementType;
        this.objectType = objectType;
        this.SQLText = SQLText;
    }

    public void putObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void putObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    public int getObjectId()
    {
        return objectId;
    }

    public void putSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public int getSequence()
    {
        return sequence;
    }

    public void putStatementType(int statementType)
    {
        this.statementType = statementType;
    }

    public int getStatementType()
    {
        return statementType;
    }

    public void putSQLText(String SQLText)
    {
        this.SQLText = SQLText;
    }

    public String getSQLText()
    {
        return SQLText;
    }

    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_SQLSTATEMENTS);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // The key order is objectType, objectId, sequence, the same as constructKey.
        objectType = syscatStatic.getKeyString(btreeKey, 0);
        objectId = syscatStatic.getKeyInt(btreeKey, 1);
        sequence = syscatStatic.getKeyInt(btreeKey, 2);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // Data order is statement type then text; a null text is written as a 0 flag and reads
        // back as null.
        statementType = in.getInt();
        SQLText = syscatStatic.readString(in);
    }

    public btreeKey constructKey() throws dbexcpException
    {
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_SQLSTATEMENTS];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // One field selects all statements of a type, two those of one object ("T" and a trigger
        // id give its body statements), three a single statement.
        if (numKeyFlds > 0)
        {
            syscatStatic.addKeyString(key, objectType);
        }
        if (numKeyFlds > 1)
        {
            key.addIntElement(objectId);
        }
        if (numKeyFlds > 2)
        {
            key.addIntElement(sequence);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        return syscatStatic.buildData(new Object[] {
            new Integer(statementType), SQLText});
    }
}
