package com.taldevex.optmzr;

import com.taldevex.collxn.collxnVector;

// Nested loop join of the plan built so far with one more scan.
public class optmzrJoin
{
    // Cost of the join itself.
    public double a()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Join predicates.
    public collxnVector b()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Output rows.
    public double h()
    {
        throw new UnsupportedOperationException("gap");
    }

    // The right scan.
    public optmzrScan p()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Predicates applied after the join.
    public collxnVector v()
    {
        throw new UnsupportedOperationException("gap");
    }

    // True when the join is marked with "+" in the plan.
    public boolean y()
    {
        throw new UnsupportedOperationException("gap");
    }
}
