package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;
import com.taldevex.set.setInterface;
import com.taldevex.set.setOrderBy;
import com.taldevex.tcheck.tcheckContainerArray;

// Top of a query expression: its query blocks and the flags of the query as a whole.
public class qexpQueryTop implements qexpInterface, setInterface, tcheckContainerArray
{
    private collxnVector queryBlocks = new collxnVector();

    // Query block holding this query when it is a subquery.
    private qexpQueryBlock parent;
    private expSubQuery subqueryExp;
    private boolean singleRowOutputFlag = false;
    private boolean existsSubqueryFlag = false;
    private boolean corrSubqueryFlag = false;
    private boolean referencesTargetTable = false;
    private boolean updStatsPerformedFlag = false;

    // ORDER BY of the query; null when the rows need no order.
    private qexpOrderBy orderBy;

    // Open enumeration of the rows of the query, released with the query.
    private collxnIEnumerator openRows;

    public qexpQueryTop()
    {
    }

    // Adds a query block; the block belongs to this query top from then on.
    public void addQueryBlock(qexpQueryBlock queryBlock)
    {
        queryBlocks.addElement(queryBlock);
        if (queryBlock.getQueryTop() == null)
        {
            queryBlock.setQueryTop(this);
        }
    }

    public int getQueryBlockCount()
    {
        return queryBlocks.size();
    }

    public qexpOrderBy getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(qexpOrderBy orderBy)
    {
        this.orderBy = orderBy;
    }

    public boolean getReferencesTargetTable()
    {
        return referencesTargetTable;
    }

    public void setUpdStatsPerformedFlag(boolean flag)
    {
        updStatsPerformedFlag = flag;
    }

    public qexpQueryBlock getQueryBlockAt(int index)
    {
        return (qexpQueryBlock) queryBlocks.elementAt(index);
    }

    public collxnIEnumerator getQueryBlockEnum()
    {
        return queryBlocks.elements();
    }

    public qexpQueryBlock getParent()
    {
        return parent;
    }

    public void setParent(qexpQueryBlock parent)
    {
        this.parent = parent;
    }

    public expSubQuery getSubqueryExp()
    {
        return subqueryExp;
    }

    public void setSubqueryExp(expSubQuery subqueryExp)
    {
        this.subqueryExp = subqueryExp;
    }

    public boolean getSingleRowOutputFlag()
    {
        return singleRowOutputFlag;
    }

    public void setSingleRowOutputFlag(boolean flag)
    {
        singleRowOutputFlag = flag;
    }

    public boolean getExistsSubqueryFlag()
    {
        return existsSubqueryFlag;
    }

    public void setExistsSubqueryFlag(boolean flag)
    {
        existsSubqueryFlag = flag;
    }

    public boolean getCorrSubqueryFlag()
    {
        return corrSubqueryFlag;
    }

    public void setCorrSubqueryFlag(boolean flag)
    {
        corrSubqueryFlag = flag;
    }

    // Set when the query reads the table that the statement modifies.
    public void setReferencesTargetTable(boolean flag)
    {
        referencesTargetTable = flag;
    }

    // True when update statistics ran while the query was compiled.
    public boolean getUpdStatsPerformedFlag()
    {
        return updStatsPerformedFlag;
    }

    // The select list of the query is the one of its first block.
    public int getElementCount()
    {
        return getQueryBlockAt(0).getElementCount();
    }

    public collxnIEnumerator expressions()
    {
        return getQueryBlockAt(0).expressions();
    }

    // The texts of the select list items, as written in the statement.
    public collxnIEnumerator expressionStrings()
    {
        return getQueryBlockAt(0).getExpressionStrings().elements();
    }

    public expInterface getExpressionAt(int index)
    {
        return getQueryBlockAt(0).getExpressionAt(index);
    }

    public collxnVector getExpressionVector()
    {
        return getQueryBlockAt(0).getExpressionVector();
    }

    // The expressions of the query other than its select list to type check (for a query whose
    // select list is type checked as part of other expressions).
    public Object[] getConditionTypeCheckArray()
    {
        collxnVector elements = new collxnVector();
        for (int i = 0; i < queryBlocks.size(); i++)
        {
            getQueryBlockAt(i).addConditionTypeCheckElements(elements);
        }
        return elements.toArray();
    }

    // The expressions to type check, block by block: the select list, the search condition,
    // the join conditions, then the ORDER BY keys.
    public Object[] getTypeCheckArray()
    {
        collxnVector elements = new collxnVector();
        for (int i = 0; i < queryBlocks.size(); i++)
        {
            getQueryBlockAt(i).addTypeCheckElements(elements);
        }
        if (orderBy != null)
        {
            elements.addElements(orderBy.getOrderByExprs());
        }
        return elements.toArray();
    }

    // Enumerates the rows of the query: each step positions the query on its next row, whose
    // values the caller gets by evaluating the select list (getExpressionVector). With an ORDER
    // BY the rows come sorted, and the select list expressions hold the row values already.
    public collxnIEnumerator rows() throws dbexcpException
    {
        if (openRows != null)
        {
            collxnIEnumerator e = openRows;
            openRows = null;
            e.releaseResources();
        }
        if (queryBlocks.size() != 1)
        {
            // set operations (UNION, EXCEPT, INTERSECT) of several blocks
            throw new UnsupportedOperationException("gap");
        }
        setInterface input = getQueryBlockAt(0);
        if (orderBy != null)
        {
            orderBy.setSelectList(getExpressionVector());
            orderBy.setQueryBlock(getQueryBlockAt(0));
            input = new setOrderBy(orderBy, input);
        }
        openRows = input.rows();
        return openRows;
    }

    // Releases the open rows and what the blocks hold.
    public void releaseResources() throws dbexcpException
    {
        if (openRows != null)
        {
            collxnIEnumerator e = openRows;
            openRows = null;
            e.releaseResources();
        }
        for (int i = 0; i < queryBlocks.size(); i++)
        {
            getQueryBlockAt(i).releaseResources();
        }
    }
}
