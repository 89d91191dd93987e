package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// A set of rows produced by one step of a query plan.
public interface setInterface
{
    /**
     * Enumeration of the rows of this step; the caller releases its resources.
     */
    collxnIEnumerator rows() throws dbexcpException;
}
