package com.taldevex.optmzr;

import com.taldevex.ref.refTable;

// Table as seen by the optimizer.
public class optmzrTable
{
    // The table reference.
    public refTable n()
    {
        throw new UnsupportedOperationException("gap");
    }

    // True when the table is correlated.
    public boolean q()
    {
        throw new UnsupportedOperationException("gap");
    }
}
