package com.taldevex.backup;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;

import java.io.InputStream;
import java.io.OutputStream;

// Header written before each table of a table backup file, and at the end of the backup.
public class backupTablesHeader
{
    private long signature;
    private int seqNo;
    private boolean endOfBackup;
    private int tableType;
    private String schemaName;
    private String tableName;
    private int tablePageSizeInK;
    private int lobPageSizeInK;
    private collxnVector createStmt;

    public void init(boolean endOfBackup) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTableInfo(defTable table) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeHeader(OutputStream out) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void readHeader(InputStream in) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void incSeqNo()
    {
        seqNo++;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public long getSignature()
    {
        return signature;
    }

    public boolean isEndOfBackup()
    {
        return endOfBackup;
    }

    public int getTableType()
    {
        return tableType;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public int getTablePageSizeInK()
    {
        return tablePageSizeInK;
    }

    public int getLobPageSizeInK()
    {
        return lobPageSizeInK;
    }

    public collxnVector getCreateStmt()
    {
        return createStmt;
    }
}
