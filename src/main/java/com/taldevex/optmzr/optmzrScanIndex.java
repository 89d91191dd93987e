package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;

// Scan of a table through an index.
public class optmzrScanIndex extends optmzrScan
{
    // The rows of the table reached through this access path.
    public collxnIEnumerator rows() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // True when the index alone answers the query.
    public boolean ah()
    {
        throw new UnsupportedOperationException("gap");
    }

    // The index used.
    public defIndex x()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Begin key predicates.
    public collxnVector y()
    {
        throw new UnsupportedOperationException("gap");
    }

    // End key predicates.
    public collxnVector z()
    {
        throw new UnsupportedOperationException("gap");
    }
}
