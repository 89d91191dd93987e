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
    protected collxnIEnumerator readRows() throws dbexcpException
    {
        // This is called for its effect: a stored table gets its table access before its rows are
        // read.
        access();
        return withAllColumns(getTable().getTable().rows());
    }

    // Cost of the scan: every row page of the table is read, at least one.
    public double cost() throws dbexcpException
    {
        return tablePages();
    }
}
