package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;

// Walks the log backward from a given LSN, the start record included.
public class walBackwardEnumeratorFrom implements collxnIEnumerator
{
    walBackwardEnumeratorFrom(collxnIntToObjHashtable logFiles, walLSN lsn) throws dbexcpException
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
