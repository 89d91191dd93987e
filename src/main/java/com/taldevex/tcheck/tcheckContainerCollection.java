package com.taldevex.tcheck;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// A container whose sub elements are type checked through an enumeration.
public interface tcheckContainerCollection
{
    /**
     * Enumerates the sub elements to check; building the enumeration may itself fail with
     * dbexcpException.
     */
    collxnIEnumerator getTypeCheckElements() throws dbexcpException;
}
