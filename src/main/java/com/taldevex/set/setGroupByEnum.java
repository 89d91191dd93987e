package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.sort.sortISpecification;

// Enumeration of the groups of the GROUP BY, read from the input directly or from the sorter.
public class setGroupByEnum implements collxnIEnumerator
{
    private qexpGroupBy groupBy;
    private setInterface input;
    private sortISpecification sorter;

    public setGroupByEnum(qexpGroupBy groupBy, setInterface input)
    {
        this.groupBy = groupBy;
        this.input = input;
    }

    public setGroupByEnum(qexpGroupBy groupBy, sortISpecification sorter)
    {
        this.groupBy = groupBy;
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
