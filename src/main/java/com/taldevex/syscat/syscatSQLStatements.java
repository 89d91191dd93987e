package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the SQL statements system catalog (trigger body statements).
public class syscatSQLStatements extends syscatCatalog
{
    private int objectId;
    private int sequence;
    private int statementType;
    private String objectType;
    private String SQLText;

    public syscatSQLStatements()
    {
    }

    public syscatSQLStatements(int objectId, int sequence, int statementType, String objectType,
                               String SQLText)
    {
        this.objectId = objectId;
        this.sequence = sequence;
        this.statementType = statementType;
        this.objectType = objectType;
        this.SQLText = SQLText;
    }

    public String getSQLText()
    {
        return SQLText;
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
