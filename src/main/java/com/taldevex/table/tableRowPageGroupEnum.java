package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// Enumerates the row pages of a page group that hold fields of one row.
public class tableRowPageGroupEnum implements collxnIEnumerator
{
    public tableRowPageGroupEnum(tableRowPageGroup group, tableRow row)
    {
        throw new UnsupportedOperationException("gap");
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
