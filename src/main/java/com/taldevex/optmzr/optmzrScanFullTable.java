package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// Scan of all the rows of a table.
public class optmzrScanFullTable extends optmzrScan
{
    public optmzrScanFullTable(optmzrTable table)
    {
        super(table);
    }

    // Every row of the table, in storage order, read into the row of the table reference.
    public collxnIEnumerator rows() throws dbexcpException
    {
        return a().n().rows();
    }
}
