package com.taldevex.optmzr;

import com.taldevex.qexp.qexpQueryBlock;

// Outermost scan of a query block plan.
public class optmzrScanWildCard
{
    // The lowest scan.
    public optmzrScan p()
    {
        throw new UnsupportedOperationException("gap");
    }

    // The query block whose orphan predicates are shown on this scan.
    public qexpQueryBlock q()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Output rows.
    public double h()
    {
        throw new UnsupportedOperationException("gap");
    }
}
