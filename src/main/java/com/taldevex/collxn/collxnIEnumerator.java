package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

// Enumeration over engine objects; implementations may fail and may hold resources.
public interface collxnIEnumerator
{
    boolean hasMoreElements() throws dbexcpException;

    Object nextElement() throws dbexcpException;

    /**
     * Frees whatever the enumeration holds once the caller is done with it.
     */
    void releaseResources() throws dbexcpException;
}
