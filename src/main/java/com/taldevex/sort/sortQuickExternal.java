package com.taldevex.sort;

import com.taldevex.btree.btreeKey;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// Quicksort in memory, spilling to external storage when the rows do not fit.
public class sortQuickExternal implements sortISpecification
{
    /**
     * A sorter for keys built from an expression list; directions holds one Integer per sort
     * key (0 = descending), rowSize the estimated bytes per row, numRows the estimated row count.
     */
    public static sortISpecification setupExprListSorter(collxnVector directions, int rowSize,
                                                         double numRows) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void sortAddKey(btreeKey key) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void sortGo() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
