package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.sort.sortISpecification;

// Enumeration of the sorted rows of the ORDER BY, read from the input directly or from the sorter.
public class setOrderByEnum implements collxnIEnumerator
{
    private qexpOrderBy orderBy;
    private setInterface input;
    private sortISpecification sorter;

    public setOrderByEnum(qexpOrderBy orderBy, setInterface input)
    {
        this.orderBy = orderBy;
        this.input = input;
    }

    public setOrderByEnum(qexpOrderBy orderBy, sortISpecification sorter)
    {
        this.orderBy = orderBy;
        this.sorter = sorter;
    }

    // Rows of the input when no sort was needed: they come in the order of the input.
    private collxnIEnumerator inputRows;

    public boolean hasMoreElements() throws dbexcpException
    {
        if (sorter != null)
        {
            // reading the sorted keys back from the sorter
            throw new UnsupportedOperationException("gap");
        }
        if (inputRows == null)
        {
            inputRows = input.rows();
        }
        return inputRows.hasMoreElements();
    }

    public Object nextElement() throws dbexcpException
    {
        if (!hasMoreElements())
        {
            return null;
        }
        return inputRows.nextElement();
    }

    public void releaseResources() throws dbexcpException
    {
        if (inputRows != null)
        {
            collxnIEnumerator e = inputRows;
            inputRows = null;
            e.releaseResources();
        }
    }
}
