package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expCast;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;
import com.taldevex.optmzr.optmzrPlanExplain;
import com.taldevex.set.setExplainInterface;
import com.taldevex.set.setInterface;
import com.taldevex.set.setOrderBy;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.tcheck.tcheckElement;

// Top of a query expression: its query blocks and the flags of the query as a whole. The blocks
// of a UNION give their rows one block after the other, through the select list of the first
// block; UNION (without ALL) and SELECT DISTINCT give equal rows once, through a sort (in a UNION
// ALL, a DISTINCT block sorts its own rows).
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

    // UNION ALL rather than UNION between the blocks.
    private boolean unionAll = false;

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

    public boolean getUnionAll()
    {
        return unionAll;
    }

    public void setUnionAll(boolean unionAll)
    {
        this.unionAll = unionAll;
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

    // The expressions of the query other than the select list of its first block to type check
    // (for a query whose select list is type checked as part of other expressions), then the
    // check of the query.
    public Object[] getConditionTypeCheckArray()
    {
        collxnVector elements = new collxnVector();
        for (int i = 0; i < queryBlocks.size(); i++)
        {
            getQueryBlockAt(i).addConditionTypeCheckElements(elements);
            if (i > 0)
            {
                elements.addElements(getQueryBlockAt(i).getExpressionVector());
            }
        }
        elements.addElement(new queryChecker(false));
        return elements.toArray();
    }

    // The expressions to type check, block by block: the select list, the search condition,
    // the join conditions, then the ORDER BY keys and the check of the query.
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
        elements.addElement(new queryChecker(true));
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
        openRows = plan().rows();
        return openRows;
    }

    // Writes the plan of the query into the plan tables instead of running it.
    public void explain(optmzrPlanExplain px) throws dbexcpException
    {
        ((setExplainInterface) plan()).explain(px);
    }

    // The set giving the rows of the query: its blocks, sorted for an ORDER BY or DISTINCT.
    private setInterface plan()
    {
        setInterface input = getQueryBlockAt(0);
        if (queryBlocks.size() > 1)
        {
            input = new unionSet();
        }
        boolean distinct = (queryBlocks.size() > 1) ? !unionAll : getQueryBlockAt(0).getDistinct();
        if (distinct && orderBy == null)
        {
            orderBy = new qexpOrderBy();
        }
        if (orderBy != null)
        {
            orderBy.setDistinct(distinct);
            orderBy.setSelectList(getExpressionVector());
            orderBy.setQueryBlock(getQueryBlockAt(0));
            input = new setOrderBy(orderBy, input);
        }
        return input;
    }

    // The blocks of a UNION, one after the other.
    private class unionSet implements setInterface, setExplainInterface
    {
        public collxnIEnumerator rows()
        {
            return new unionRows();
        }

        public void explain(optmzrPlanExplain px) throws dbexcpException
        {
            for (int i = 0; i < queryBlocks.size(); i++)
            {
                ((setExplainInterface) blockSet(i)).explain(px);
            }
        }
    }

    // The rows of a block of the UNION: in a UNION ALL those of a DISTINCT block once each.
    private setInterface blockSet(int index)
    {
        qexpQueryBlock block = getQueryBlockAt(index);
        if (!unionAll || !block.getDistinct())
        {
            return block;
        }
        qexpOrderBy distinct = new qexpOrderBy();
        distinct.setDistinct(true);
        distinct.setSelectList(block.getExpressionVector());
        distinct.setQueryBlock(block);
        return new setOrderBy(distinct, block);
    }

    // The rows of the blocks of a UNION, block by block. The rows of a block after the first
    // give their values to the select list of the first block, whose evaluation is switched
    // off meanwhile.
    private class unionRows implements collxnIEnumerator
    {
        private int current = 0;
        private collxnIEnumerator rows;

        public boolean hasMoreElements() throws dbexcpException
        {
            while (current < queryBlocks.size())
            {
                if (rows == null)
                {
                    setEvaluate(current == 0);
                    rows = blockSet(current).rows();
                }
                if (rows.hasMoreElements())
                {
                    return true;
                }
                rows.releaseResources();
                rows = null;
                current++;
            }
            return false;
        }

        public Object nextElement() throws dbexcpException
        {
            if (!hasMoreElements())
            {
                return null;
            }
            rows.nextElement();
            if (current > 0)
            {
                collxnVector items = getQueryBlockAt(current).getExpressionVector();
                for (int i = 0; i < items.size(); i++)
                {
                    expInterface item = (expInterface) items.elementAt(i);
                    item.evaluate();
                    getExpressionAt(i).getData().setBufferRange(item.getData().getBufferRange());
                }
            }
            return qexpQueryTop.this;
        }

        public void releaseResources() throws dbexcpException
        {
            if (rows != null)
            {
                rows.releaseResources();
                rows = null;
            }
            current = queryBlocks.size();
            setEvaluate(true);
        }

        private void setEvaluate(boolean flag)
        {
            for (int i = 0; i < getElementCount(); i++)
            {
                getExpressionAt(i).setEvaluate(flag);
            }
        }
    }

    // The check of the query as a whole, after its expressions: the aggregates and group columns
    // of each block are set up (a column outside the aggregates that is no grouping column is an
    // error). In a UNION each column of the blocks must be of one kind (numbers, text, ...);
    // values of another type than the column's are cast to it: to the widest type of the blocks,
    // or (widen false, the values of INSERT ... SELECT) to the type of the first block.
    private class queryChecker implements tcheckElement, tcheckChecker
    {
        private boolean widen;

        queryChecker(boolean widen)
        {
            this.widen = widen;
        }

        public tcheckChecker getTypeChecker()
        {
            return this;
        }

        public void typeCheck(Object o) throws dbexcpException
        {
            for (int i = 0; i < queryBlocks.size(); i++)
            {
                getQueryBlockAt(i).setUpAggregates();
            }
            for (int i = 0; queryBlocks.size() > 1 && i < getElementCount(); i++)
            {
                castUnionColumn(i, widen);
            }
        }
    }

    private void castUnionColumn(int column, boolean widen) throws dbexcpException
    {
        dtInterface first = getExpressionAt(column).getData();
        int type = first.getSQLType();
        int precision = first.getPrecision();
        int scale = first.getScale();
        for (int i = 1; i < queryBlocks.size(); i++)
        {
            dtInterface data = getQueryBlockAt(i).getExpressionAt(column).getData();
            if (data.getBaseType() != first.getBaseType()
                || (data.getSQLType() != type && first.getBaseType() == dtConstants.DT_BASE_DATETIME))
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIncompatibleTypesInUnion);
            }
            if (widen)
            {
                if (data.getSQLType() != type)
                {
                    type = first.isNumeric() ? 3 : 12;
                }
                precision = Math.max(precision - scale, data.getPrecision() - data.getScale())
                    + Math.max(scale, data.getScale());
                scale = Math.max(scale, data.getScale());
            }
        }
        for (int i = 0; i < queryBlocks.size(); i++)
        {
            collxnVector items = getQueryBlockAt(i).getExpressionVector();
            expInterface item = (expInterface) items.elementAt(column);
            dtInterface data = item.getData();
            if (data.getSQLType() != type || data.getPrecision() != precision || data.getScale() != scale)
            {
                expCast cast = expCast.makeSystemCast(item, type, precision, scale);
                new compileMain("").typeCheck(cast);
                items.setElementAt(cast, column);
                collxnVector keys = (orderBy == null) ? items : orderBy.getOrderByExprs();
                for (int k = 0; k < keys.size(); k++)
                {
                    if (keys.elementAt(k) == item)
                    {
                        keys.setElementAt(cast, k);
                    }
                }
            }
        }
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
