package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expInterface;

// GROUP BY clause of a query block; the vector holds the grouping expressions. A query block
// with aggregates but no GROUP BY has one with no grouping expression: all its rows are one
// group. The aggregates (expAggFunction) of the select list and of the HAVING condition are
// listed so that each group can reset and accumulate them.
public class qexpGroupBy extends collxnVector
{
    private commandWhere havingClause;
    private collxnVector aggregates = new collxnVector();

    // The select list items and the HAVING predicates, computed once per group.
    private collxnVector selectHavingExprs = new collxnVector();

    public collxnVector getGroupingExprs()
    {
        return this;
    }

    public void addGroupingExpr(expInterface expression)
    {
        addElement(expression);
    }

    // The HAVING condition; null when there is none.
    public commandWhere getHavingClause()
    {
        return havingClause;
    }

    public void setHavingClause(commandWhere havingClause)
    {
        this.havingClause = havingClause;
    }

    public void addAggregate(expAggFunction aggregate)
    {
        aggregates.addElement(aggregate);
    }

    public collxnVector getAggregates()
    {
        return aggregates;
    }

    public void addSelectHavingExpr(expInterface expression)
    {
        selectHavingExprs.addElement(expression);
    }

    public collxnVector getSelectHavingExprs()
    {
        return selectHavingExprs;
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

    // True when the groups need no sort: there is no grouping expression.
    public boolean sortNotNeeded()
    {
        return size() == 0;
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
