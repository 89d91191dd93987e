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

    public boolean hasMoreElements() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object nextElement() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
