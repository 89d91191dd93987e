package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;

// Top of a query expression: its query blocks and the flags of the query as a whole.
public class qexpQueryTop implements qexpInterface
{
    private collxnVector queryBlocks = new collxnVector();

    // Query block holding this query when it is a subquery.
    private qexpQueryBlock parent;
    private expSubQuery subqueryExp;
    private boolean singleRowOutputFlag = false;
    private boolean existsSubqueryFlag = false;
    private boolean corrSubqueryFlag = false;
    private boolean referencesTargetTable = false;

    public qexpQueryTop()
    {
    }

    public void addQueryBlock(qexpQueryBlock queryBlock)
    {
        queryBlocks.addElement(queryBlock);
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

    public boolean getUpdStatsPerformedFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getElementCount()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator expressions()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator expressionStrings()
    {
        throw new UnsupportedOperationException("gap");
    }

    public expInterface getExpressionAt(int index)
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnVector getExpressionVector()
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object[] getTypeCheckArray()
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator rows() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
