package com.taldevex.sort;

import com.taldevex.btree.btreeKey;
import com.taldevex.dbexcp.dbexcpException;

// A sort in progress: keys are added, then sorted.
public interface sortISpecification
{
    void sortAddKey(btreeKey key) throws dbexcpException;

    void sortGo() throws dbexcpException;
}
