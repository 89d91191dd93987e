package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.exp.expInterface;

// ORDER BY (or DISTINCT) specification of a query.
public class qexpOrderBy
{
    public collxnVector getOrderByExprs()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getDistinct()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getSortLocators()
    {
        throw new UnsupportedOperationException("gap");
    }

    public expInterface getSortExpression(Object locator)
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector materializeSortVector()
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

    public double getOBSortCost()
    {
        throw new UnsupportedOperationException("gap");
    }
}
