package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optmzr.optmzrScan;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.exp.expInterface;

// ORDER BY (or DISTINCT) specification of a query.
//
// The sort keys come first, each with its direction (Integer 1 ascending, 0 descending); the
// select list items follow as extra columns, so that the sorted rows give back every item. A
// locator is the Integer index of an expression in the sort vector (keys, then items).
public class qexpOrderBy
{
    private collxnVector orderByExprs = new collxnVector();
    private collxnVector sortDirection = new collxnVector();
    private boolean distinct = false;

    // The select list whose items the sorted rows carry.
    private collxnVector selectList;
    private collxnVector sortVector;

    // The query block whose rows are sorted.
    private qexpQueryBlock queryBlock;

    public qexpOrderBy()
    {
    }

    // Keys and directions as the parser gives them: expressions, and Boolean TRUE for
    // ascending.
    public qexpOrderBy(collxnVector keys, collxnVector ascending)
    {
        // The two vectors run in parallel: ascending needs a Boolean for every key.
        for (int i = 0; i < keys.size(); i++)
        {
            addSortKey((expInterface) keys.elementAt(i),
                ((Boolean) ascending.elementAt(i)).booleanValue());
        }
    }

    public void addSortKey(expInterface key, boolean ascending)
    {
        orderByExprs.addElement(key);
        sortDirection.addElement(new Integer(ascending ? 1 : 0));
        // Drops the cached sort vector so it is rebuilt. Locators handed out earlier may then
        // point at other positions.
        sortVector = null;
    }

    public void setSelectList(collxnVector selectList)
    {
        this.selectList = selectList;
        sortVector = null;
    }

    public void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    public collxnVector getOrderByExprs()
    {
        return orderByExprs;
    }

    public boolean getDistinct()
    {
        return distinct;
    }

    // One locator per expression of the sort vector.
    public collxnVector getSortLocators()
    {
        collxnVector v = materializeSortVector();
        collxnVector locators = new collxnVector(v.size());
        for (int i = 0; i < v.size(); i++)
        {
            // For example, keys b, a and select list a, c (the same a object) give the sort vector
            // b, a, c and locators 0, 1, 2.
            locators.addElement(new Integer(i));
        }
        return locators;
    }

    public expInterface getSortExpression(Object locator)
    {
        return (expInterface) materializeSortVector().elementAt(((Integer) locator).intValue());
    }

    // The keys, then the select list items that are not keys themselves. Items are matched by
    // identity: an item equal to a key but a distinct object still needs its value carried, as
    // the sorted rows put values only into the expressions of the sort vector.
    public collxnVector materializeSortVector()
    {
        if (sortVector == null)
        {
            sortVector = new collxnVector();
            sortVector.addElements(orderByExprs);
            if (selectList != null)
            {
                for (int i = 0; i < selectList.size(); i++)
                {
                    Object item = selectList.elementAt(i);
                    if (!isOrderByExpr(item))
                    {
                        sortVector.addElement(item);
                    }
                }
            }
        }
        return sortVector;
    }

    private boolean isOrderByExpr(Object item)
    {
        for (int i = 0; i < orderByExprs.size(); i++)
        {
            if (orderByExprs.elementAt(i) == item)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This holds one entry per ORDER BY key only. Select list items added to the sort vector have
     * none.
     */
    public collxnVector getSortDirection()
    {
        return sortDirection;
    }

    // With DISTINCT every expression of the sort vector is a key, so that equal rows come
    // together.
    public int getNumSortKeyExprs()
    {
        // In the example above, there are 3 keys with DISTINCT and 2 without.
        return distinct ? materializeSortVector().size() : orderByExprs.size();
    }

    // True when there is no key to sort on.
    public boolean sortNotNeeded()
    {
        return getNumSortKeyExprs() == 0;
    }

    // Bytes one sorted row takes: the display sizes of the expressions of the sort vector.
    public int getSortRowMemEstimate()
    {
        collxnVector v = materializeSortVector();
        int size = 0;
        for (int i = 0; i < v.size(); i++)
        {
            expInterface e = (expInterface) v.elementAt(i);
            // Unlike the group by estimate, every expression here must be non-null.
            size += (e.getData() == null) ? 1 : e.getData().getDisplaySize() + 1;
        }
        return size;
    }

    // Estimated rows to sort: the product of the row counts of the tables of the query block.
    public double getNumInputRows()
    {
        return estimateInputRows(queryBlock);
    }

    // The product of the row counts of the tables of a query block, 1 while the block is not
    // known; the group by estimates its input rows the same way.
    static double estimateInputRows(qexpQueryBlock queryBlock)
    {
        double rows = 1;
        if (queryBlock != null)
        {
            collxnVector tables = queryBlock.getTableVector();
            for (int i = 0; i < tables.size(); i++)
            {
                tableAccess access = ((refTable) tables.elementAt(i)).getTableAccess();
                try
                {
                    // Empty tables count as one row, so the product is never 0: 100 rows and 0
                    // rows give 100.
                    rows *= (access == null) ? 1 : Math.max(1, access.getRowCount());
                }
                catch (dbexcpException e)
                {
                    // a table whose count cannot be read counts as one row
                }
            }
        }
        return rows;
    }

    public void setQueryBlock(qexpQueryBlock queryBlock)
    {
        this.queryBlock = queryBlock;
    }

    // Estimated rows given: the sort keeps every row, DISTINCT at most as many.
    public double getNumOutputRows()
    {
        // DISTINCT does not lower the estimate.
        return getNumInputRows();
    }

    // Estimated cost of the sort, in page reads as the scans count theirs.
    public double getOBSortCost()
    {
        return sortCost(getNumInputRows());
    }

    // Cost of sorting rows: n log2 n comparisons. The group by sorts its input the same way.
    static double sortCost(double rows)
    {
        // The guard keeps the cost at 0 for one row or none and avoids log 0. For example, 8 rows
        // give 8 × 3 = 24 × ROW_COST.
        return (rows <= 1) ? 0 : rows * Math.log(rows) / Math.log(2) * optmzrScan.ROW_COST;
    }
}
