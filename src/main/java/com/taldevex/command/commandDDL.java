package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// Base of the DDL commands.
public abstract class commandDDL implements commandInterface
{
    private int rowsAffected;

    public int getCommandId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void bind(apiBindParameter[] bindParameters) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearBindData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator describe(int index) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getMarkerList()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMarkerListSize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getResultSetCount()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getResultSetExist()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRowsAffected()
    {
        return rowsAffected;
    }

    protected void setRowsAffected(int rowsAffected)
    {
        this.rowsAffected = rowsAffected;
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
