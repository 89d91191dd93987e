package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expCount;
import com.taldevex.exp.expInterface;

// GROUP BY clause of a query block; the vector holds the grouping expressions. A query block
// with aggregates but no GROUP BY has one with no grouping expression: all its rows are one
// group. The aggregates (expAggFunction) of the select list and of the HAVING condition are
// listed so that each group can reset and accumulate them.
public class qexpGroupBy extends collxnVector
{
    private commandWhere havingClause;
    private collxnVector aggregates = new collxnVector();

    // Expressions of the select list and HAVING condition outside the aggregates whose values
    // come from the rows of the group (the column references): with a sort they are carried in
    // the sorted rows and set once per group, their evaluation switched off.
    private collxnVector selectHavingExprs = new collxnVector();

    // The query block grouped, for the row estimate; null while not given.
    private qexpQueryBlock queryBlock;

    /**
     * Returns this vector itself, not a copy: changes made through it change the grouping.
     */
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

    // The expressions whose values make up each sorted row: the grouping expressions first (the
    // first getNumSortKeyExprs() key columns), then the arguments of the aggregates (COUNT(*)
    // has none), then the select list and HAVING expressions given by addSelectHavingExpr, each
    // expression once. The groups read their values back into these expressions.
    public collxnVector getSortInputVector()
    {
        // The capacity is only an upper bound, since duplicates and COUNT(*) are left out.
        collxnVector v = new collxnVector(size() + aggregates.size() + selectHavingExprs.size());
        v.addElements(this);
        for (int i = 0; i < aggregates.size(); i++)
        {
            expAggFunction aggregate = (expAggFunction) aggregates.elementAt(i);
            // COUNT(*) reads no column value, so nothing is carried for it.
            if (aggregate instanceof expCount && ((expCount) aggregate).isAll())
            {
                continue;
            }
            // Only the first operand of an aggregate is carried.
            if (aggregate.getNumberOfOperands() > 0)
            {
                // The check is by identity. For example, with GROUP BY a and SUM(a), the same a
                // object is carried once, at its key position.
                addOnce(v, aggregate.getOperand(0));
            }
        }
        for (int i = 0; i < selectHavingExprs.size(); i++)
        {
            addOnce(v, selectHavingExprs.elementAt(i));
        }
        return v;
    }

    // Groups are sorted ascending on every grouping expression (direction 1).
    public collxnVector getSortDirection()
    {
        collxnVector directions = new collxnVector(size());
        for (int i = 0; i < size(); i++)
        {
            // Same code as qexpOrderBy uses: Integer 1 is ascending.
            directions.addElement(new Integer(1));
        }
        return directions;
    }

    // The grouping expressions: the key columns that tell one group from the next.
    public int getNumSortKeyExprs()
    {
        return size();
    }

    // True when the groups need no sort: there is no grouping expression.
    public boolean sortNotNeeded()
    {
        return size() == 0;
    }

    // Bytes one sorted row takes: the display sizes of the expressions of the sort input vector.
    public int getSortRowMemEstimate()
    {
        collxnVector v = getSortInputVector();
        int rowSize = 0;
        for (int i = 0; i < v.size(); i++)
        {
            expInterface e = (expInterface) v.elementAt(i);
            // Each expression takes its display size plus 1, or 1 when it has no data yet. For
            // example, display sizes 10 and 4 give 16.
            rowSize += (e == null || e.getData() == null) ? 1 : e.getData().getDisplaySize() + 1;
        }
        return rowSize;
    }

    public void setQueryBlock(qexpQueryBlock queryBlock)
    {
        this.queryBlock = queryBlock;
    }

    // Estimated rows to group: the product of the row counts of the tables of the query block,
    // 1 while the block is not known.
    public double getNumInputRows()
    {
        return qexpOrderBy.estimateInputRows(queryBlock);
    }

    private static void addOnce(collxnVector v, Object expression)
    {
        if (expression == null)
        {
            return;
        }
        for (int i = 0; i < v.size(); i++)
        {
            if (v.elementAt(i) == expression)
            {
                return;
            }
        }
        v.addElement(expression);
    }

    // Estimated groups: one without grouping expressions, else at most one per input row.
    public double getNumOutputRows()
    {
        // With grouping expressions the estimate is the input row count, an upper bound on the
        // groups.
        return (size() == 0) ? 1 : getNumInputRows();
    }

    // Estimated cost of sorting the input rows into groups.
    public double getGBSortCost()
    {
        return qexpOrderBy.sortCost(getNumInputRows());
    }
}
