package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;

// GROUP BY clause of a query block; the vector holds the grouping expressions.
public class qexpGroupBy extends collxnVector
{
    public collxnVector getGroupingExprs()
    {
        throw new UnsupportedOperationException("gap");
    }

    public commandWhere getHavingClause()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getSelectHavingExprs()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getSortInputVector()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getSortDirection()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getNumSortKeyExprs()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean sortNotNeeded()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getSortRowMemEstimate()
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getNumInputRows()
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getNumOutputRows()
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getGBSortCost()
    {
        throw new UnsupportedOperationException("gap");
    }
}
