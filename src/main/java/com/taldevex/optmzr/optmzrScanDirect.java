package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// Direct access to rows of a table: the rows of a temporary table (the result of a query kept
// for the statement) read straight from its storage, which the table fills on first use.
public class optmzrScanDirect extends optmzrScan
{
    public optmzrScanDirect(optmzrTable table)
    {
        super(table);
    }

    // The rows of the table reached through this access path.
    protected collxnIEnumerator readRows() throws dbexcpException
    {
        // No table access is set up here; a temporary table fills its storage when its rows are
        // first read.
        return withAllColumns(getTable().getTable().rows());
    }

    // Cost of the scan: one read of each row page of the storage; one while the table is not
    // filled, or when its rows are kept in an index.
    public double cost() throws dbexcpException
    {
        // At planning, a table not yet filled has no access, so its scan costs one page.
        return tablePages();
    }
}
