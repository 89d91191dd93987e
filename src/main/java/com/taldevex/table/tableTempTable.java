package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;

// A heap-organized temporary table.
public class tableTempTable implements tableITempTable
{
    public tableTempTable(tableAccess access) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int createNewPageSize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void dropAllTables() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableAccess getTableAccess()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getControlPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getTableId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCommitBehavior()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isDropped()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean lockTable(transxnBase transaction, byte lockType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void dropTable(transxnBase transaction) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close()
    {
        throw new UnsupportedOperationException("gap");
    }
}
