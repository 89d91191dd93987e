package com.taldevex.sort;

import com.taldevex.btree.btreeKey;
import com.taldevex.dbexcp.dbexcpException;

// A sort in progress: keys are added, then sorted, then read back in order.
public interface sortISpecification
{
    /**
     * Keys are added before sortGo.
     */
    void sortAddKey(btreeKey key) throws dbexcpException;

    /**
     * Sorts the keys added so far; no keys is allowed.
     */
    void sortGo() throws dbexcpException;

    // The next key in sorted order, null after the last one. Only after sortGo.
    btreeKey sortGetNextKey() throws dbexcpException;

    // Drops the keys held; sortGetNextKey then gives null.
    void sortRelease() throws dbexcpException;
}
