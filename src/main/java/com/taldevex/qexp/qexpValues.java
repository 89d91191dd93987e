package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.setInterface;

// VALUES list used as a query expression: rows of expressions, each row a collxnVector. As a
// query its current row is the one its rows() enumeration stands on (the first before that).
public class qexpValues implements qexpInterface, setInterface
{
    private collxnVector rows = new collxnVector();
    /**
     * Index of the current row. rows() starts it at 0, and each nextElement moves it on.
     */
    private int current = 0;

    public void addRow(collxnVector expressions)
    {
        rows.addElement(expressions);
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public collxnVector getRow(int index)
    {
        return (collxnVector) rows.elementAt(index);
    }

    // Every row has as many values as the first.
    public int getElementCount()
    {
        // An empty VALUES list has no columns. expressions() on it fails, since there is no row 0.
        return (rows.size() == 0) ? 0 : getRow(0).size();
    }

    // The expressions of the current row.
    public collxnIEnumerator expressions()
    {
        return getRow(current).elements();
    }

    public collxnVector getExpressionVector()
    {
        return getRow(current);
    }

    // Steps through the rows: each step makes the next row the current one.
    public collxnIEnumerator rows() throws dbexcpException
    {
        current = 0;
        return new collxnIEnumerator()
        {
            private int next = 0;

            public boolean hasMoreElements()
            {
                return next < rows.size();
            }

            public Object nextElement()
            {
                if (next >= rows.size())
                {
                    return null;
                }
                current = next++;
                return getRow(current);
            }

            public void releaseResources()
            {
                // This ends the enumeration, but current keeps the last row given.
                next = rows.size();
            }
        };
    }
}
