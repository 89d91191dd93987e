package com.taldevex.optmzr;

import com.taldevex.collxn.collxnVector;

// Access path to one table chosen by the optimizer.
public abstract class optmzrScan
{
    // The table scanned.
    public optmzrTable a()
    {
        throw new UnsupportedOperationException("gap");
    }

    // True when the predicate is already applied by this scan.
    public boolean a(optmzrExpression expression)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Cost of the scan inside a nested loop join.
    public double j()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Cost of the scan.
    public double k()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Restriction predicates.
    public collxnVector r()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Interval predicates.
    public collxnVector s()
    {
        throw new UnsupportedOperationException("gap");
    }
}
