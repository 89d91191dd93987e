package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.lobPage;
import com.taldevex.ref.refTable;
import com.taldevex.transxn.transxnBase;

// Access path to the stored rows of one table, identified by its control page.
public class tableAccess
{
    public tableAccess()
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableAccess(int controlPageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setControlPageId(int controlPageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableControlPage getControlPage() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public refTable getRefTable()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRefTable(refTable table)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTempTable(tableITempTable tempTable)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isGlobalTempTable()
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableRow getRow()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void insertRow(tableRow row, transxnBase transaction) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public lobPage allocateLobPage() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getTableLockMode()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTableLockMode(byte lockMode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getTableLock(byte lockMode, transxnBase transaction) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseTableLock()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getLogOff()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setLogOff(boolean logOff)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getReplicationFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
