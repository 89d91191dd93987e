package com.taldevex.optmzr;

import com.taldevex.ref.refTable;

// Table as seen by the optimizer.
public class optmzrTable
{
    private refTable table;

    // Set when the table belongs to an outer query block.
    private boolean correlated = false;

    /**
     * Leaves correlated false; use the two-argument form for a table of an outer query block.
     */
    public optmzrTable(refTable table)
    {
        this.table = table;
    }

    public optmzrTable(refTable table, boolean correlated)
    {
        this.table = table;
        this.correlated = correlated;
    }

    // The table reference.
    public refTable getTable()
    {
        return table;
    }

    // True when the table is correlated.
    public boolean isCorrelated()
    {
        return correlated;
    }
}
