package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;

// Base of the data manipulation and query commands.
public abstract class commandDMLDQL implements commandInterface
{
    public qexpInterface getQueryExp()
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
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
