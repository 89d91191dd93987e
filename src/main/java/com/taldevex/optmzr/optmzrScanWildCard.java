package com.taldevex.optmzr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryBlock;

// Outermost scan of a query block plan.
public class optmzrScanWildCard
{
    /**
     * Both references are stored as given; neither is checked here.
     */
    private optmzrScan lowest;
    private qexpQueryBlock block;

    public optmzrScanWildCard(optmzrScan lowest, qexpQueryBlock block)
    {
        this.lowest = lowest;
        this.block = block;
    }

    // The lowest scan.
    public optmzrScan getLowestScan()
    {
        return lowest;
    }

    // The query block whose orphan predicates are shown on this scan.
    public qexpQueryBlock getQueryBlock()
    {
        return block;
    }

    // Output rows.
    public double outputRows() throws dbexcpException
    {
        return lowest.outputRows();
    }
}
