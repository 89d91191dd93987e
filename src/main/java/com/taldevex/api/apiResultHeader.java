package com.taldevex.api;

import com.taldevex.collxn.collxnVector;

// Description of a result: rows affected, whether result sets exist, and the column meta data.
public class apiResultHeader
{
    private int rowsAffected;

    private boolean resultSetsExist;

    // apiResultMetaData of each column, in column order
    private collxnVector metaData;

    public apiResultHeader()
    {
        metaData = new collxnVector();
    }

    /**
     * The given vector is used as it is, so addMetaData also adds to the caller's vector; it must
     * hold only apiResultMetaData.
     */
    public apiResultHeader(collxnVector metaData)
    {
        this.metaData = metaData;
    }

    public void setRowsAffected(int rowsAffected)
    {
        this.rowsAffected = rowsAffected;
    }

    public void setResultSetsExist(boolean resultSetsExist)
    {
        this.resultSetsExist = resultSetsExist;
    }

    public boolean getResultSetsExist()
    {
        return resultSetsExist;
    }

    public void addMetaData(apiResultMetaData columnMetaData)
    {
        metaData.addElement(columnMetaData);
    }

    public int getRowsAffected()
    {
        return rowsAffected;
    }

    // number of columns described
    public int getColumnCount()
    {
        return metaData.size();
    }

    /**
     * The description of a column, counted from 1.
     */
    public apiResultMetaData getMetaData(int column)
    {
        // Column 1 is element 0, so valid columns run from 1 to getColumnCount().
        return (apiResultMetaData) metaData.elementAt(column - 1);
    }
}
