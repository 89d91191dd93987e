package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dt.dtInterface;

// The values of the current row fetched by a statement, in column order.
public class apiResultSet
{
    // statement that fills this result set
    private apiStatement statement;

    // values of the current row
    private collxnVector rowData = new collxnVector();

    public apiResultSet(apiStatement statement)
    {
        this.statement = statement;
    }

    /**
     * Values must be added in column order, since they are read back in that order.
     */
    public void addValue(dtInterface value)
    {
        rowData.addElement(value);
    }

    public collxnIEnumerator getResultSetRowData()
    {
        return rowData.elements();
    }

    /**
     * Clears the values, before the next row is collected.
     */
    public void close()
    {
        // Without this, the values of the next row would follow those of the previous one.
        rowData.removeAllElements();
    }
}
