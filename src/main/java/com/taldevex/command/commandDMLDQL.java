package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;

// Base of the data manipulation and query commands.
public abstract class commandDMLDQL implements commandInterface
{
    // The query expression of the command: its select list, tables and search condition.
    private qexpInterface queryExp;

    // Parameter markers of the statement, in the order of their positions.
    private collxnVector markerList = new collxnVector();

    // Rows inserted, updated or deleted by the last execution.
    private int rowsAffected;

    public void setQueryExp(qexpInterface queryExp)
    {
        this.queryExp = queryExp;
    }

    // Adds the next parameter marker of the statement.
    public void addMarker(expInterface marker)
    {
        // The order of calls gives the marker positions that bind matches against the parameters.
        markerList.addElement(marker);
    }

    protected void setRowsAffected(int rowsAffected)
    {
        this.rowsAffected = rowsAffected;
    }

    public qexpInterface getQueryExp()
    {
        return queryExp;
    }

    public void bind(apiBindParameter[] bindParameters) throws dbexcpException
    {
        // Marker i takes the value of parameter i; the cast the type check put over the marker
        // converts it to the type wanted.
        int n = markerList.size();
        // Surplus parameters are ignored. With 3 markers and 2 parameters, the third marker keeps
        // its earlier value.
        for (int i = 0; i < n && i < bindParameters.length; i++)
        {
            expMarker marker = (expMarker) markerList.elementAt(i);
            marker.bind(bindParameters[i]);
            marker.setEvaluate(true);
        }
    }

    public void clearBindData() throws dbexcpException
    {
        // The markers keep no value once the parameters are cleared.
        int n = markerList.size();
        // Clears every marker, whether or not bind reached it.
        for (int i = 0; i < n; i++)
        {
            ((expMarker) markerList.elementAt(i)).setBindValue(null);
        }
    }

    public collxnIEnumerator describe(int index) throws dbexcpException
    {
        // Without a result set no column is described; a query command describes its items.
        return collxnVector.m_nullVector.elements();
    }

    public collxnVector getMarkerList()
    {
        // The live list is returned, not a copy, and is never null, unlike a DDL command's list.
        return markerList;
    }

    public int getMarkerListSize()
    {
        return markerList.size();
    }

    public int getResultSetCount()
    {
        // Only a query gives a result set.
        return getResultSetExist() ? 1 : 0;
    }

    public boolean getResultSetExist()
    {
        // True for the commands whose rows are read through a cursor.
        return false;
    }

    public int getRowsAffected()
    {
        return rowsAffected;
    }

    public void releaseResources() throws dbexcpException
    {
        // Releases what the table accesses of the query hold.
        if (queryExp instanceof qexpQueryTop)
        {
            ((qexpQueryTop) queryExp).releaseResources();
        }
        else if (queryExp instanceof qexpQueryBlock)
        {
            ((qexpQueryBlock) queryExp).releaseResources();
        }
    }
}
