package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.sort.sortISpecification;

// Enumeration of the groups of the GROUP BY, read from the input directly or from the sorter.
public class setGroupByEnum implements collxnIEnumerator
{
    private qexpGroupBy groupBy;
    private setInterface input;
    private sortISpecification sorter;

    public setGroupByEnum(qexpGroupBy groupBy, setInterface input)
    {
        this.groupBy = groupBy;
        this.input = input;
    }

    public setGroupByEnum(qexpGroupBy groupBy, sortISpecification sorter)
    {
        this.groupBy = groupBy;
        this.sorter = sorter;
    }

    // Without grouping expressions all the input rows are one group, given once (even when
    // there is no row), if the HAVING condition holds for it.
    private boolean ready = false;
    private boolean done = false;
    private collxnIEnumerator inputRows;

    public boolean hasMoreElements() throws dbexcpException
    {
        if (sorter != null)
        {
            // reading the groups back from the sorted rows
            throw new UnsupportedOperationException("gap");
        }
        if (ready)
        {
            return true;
        }
        if (done)
        {
            return false;
        }
        done = true;

        collxnVector aggregates = groupBy.getAggregates();
        for (int i = 0; i < aggregates.size(); i++)
        {
            ((expAggFunction) aggregates.elementAt(i)).resetAggregate();
        }
        inputRows = input.rows();
        try
        {
            while (inputRows.hasMoreElements())
            {
                inputRows.nextElement();
                for (int i = 0; i < aggregates.size(); i++)
                {
                    ((expAggFunction) aggregates.elementAt(i)).accumulate();
                }
            }
        }
        finally
        {
            collxnIEnumerator e = inputRows;
            inputRows = null;
            e.releaseResources();
        }

        commandWhere having = groupBy.getHavingClause();
        if (having != null)
        {
            collxnVector predicates = having.getExpressionVector();
            for (int i = 0; i < predicates.size(); i++)
            {
                expInterface predicate = (expInterface) predicates.elementAt(i);
                predicate.evaluate();
                dtInterface result = predicate.getData();
                if (result == null || result.isNull() || !((dtBoolean) result).getBooleanValue())
                {
                    return false;
                }
            }
        }
        ready = true;
        return true;
    }

    public Object nextElement() throws dbexcpException
    {
        if (!hasMoreElements())
        {
            return null;
        }
        ready = false;
        return groupBy;
    }

    public void releaseResources() throws dbexcpException
    {
        if (inputRows != null)
        {
            collxnIEnumerator e = inputRows;
            inputRows = null;
            e.releaseResources();
        }
        done = true;
        ready = false;
    }
}
