package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// Direct access to rows of a table.
public class optmzrScanDirect extends optmzrScan
{
    // The rows of the table reached through this access path.
    public collxnIEnumerator rows() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
