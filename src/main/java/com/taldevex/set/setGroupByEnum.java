package com.taldevex.set;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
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
// Each element returned is the qexpGroupBy, its aggregates holding the values of the group.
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
        // With a sorter the groups come from the sorted keys; input is not used.
        if (sorter != null)
        {
            return nextSortedGroup();
        }
        // ready means a group was found and nextElement has not taken it yet.
        if (ready)
        {
            return true;
        }
        if (done)
        {
            return false;
        }
        // Set before the input is read, so a failing HAVING or an exception still ends the single
        // group.
        done = true;

        // The aggregates are reset first, so an empty input still gives one group of reset
        // aggregates.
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
                // The row itself is not used; each aggregate accumulates once per input row.
                inputRows.nextElement();
                for (int i = 0; i < aggregates.size(); i++)
                {
                    ((expAggFunction) aggregates.elementAt(i)).accumulate();
                }
            }
        }
        finally
        {
            // The field is cleared before the release, so releaseResources does not release the
            // input again.
            collxnIEnumerator e = inputRows;
            inputRows = null;
            e.releaseResources();
        }

        if (!havingHolds())
        {
            return false;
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
        // Clearing ready makes the next hasMoreElements look for another group; without grouping
        // it then returns false.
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
        // sorterReleased makes a repeated call release the sorter only once.
        if (sorter != null && !sorterReleased)
        {
            sorterReleased = true;
            pendingKey = null;
            sorter.sortRelease();
            // the expressions are evaluated again when the query runs again
            setEvaluateAll(groupBy.getSortInputVector());
            setEvaluateAll(groupBy.getSelectHavingExprs());
        }
        done = true;
        ready = false;
    }

    //
    // groups read from the sorter
    //

    // First key of the next group, read ahead; null when none is read yet or none is left.
    private btreeKey pendingKey;
    private boolean sorterReleased = false;

    // The sorted rows come group by group: the rows of a group are equal on the grouping
    // expressions (the first getNumSortKeyExprs() key columns). For each group the aggregates are
    // reset and accumulate its rows, each row's values put into the sort input expressions
    // first; the values of the group's first row are then put back and the HAVING condition is
    // checked. Groups for which it fails are passed over.
    private boolean nextSortedGroup() throws dbexcpException
    {
        if (ready)
        {
            return true;
        }
        if (done)
        {
            return false;
        }
        collxnVector inputExprs = groupBy.getSortInputVector();
        collxnVector aggregates = groupBy.getAggregates();
        int groupColumns = groupBy.getNumSortKeyExprs();
        while (true)
        {
            // A key read ahead while the previous group was ending starts this group.
            btreeKey first = pendingKey;
            pendingKey = null;
            if (first == null)
            {
                first = sorter.sortGetNextKey();
            }
            if (first == null)
            {
                done = true;
                return false;
            }
            for (int i = 0; i < aggregates.size(); i++)
            {
                ((expAggFunction) aggregates.elementAt(i)).resetAggregate();
            }
            btreeKey key = first;
            while (key != null)
            {
                putKeyValues(key, inputExprs);
                for (int i = 0; i < aggregates.size(); i++)
                {
                    ((expAggFunction) aggregates.elementAt(i)).accumulate();
                }
                key = sorter.sortGetNextKey();
                // The first key of another group ends this group and is kept for the next call.
                if (key != null && !sameGroup(first, key, groupColumns))
                {
                    pendingKey = key;
                    key = null;
                }
            }
            // After accumulation the expressions hold the last row; the first row's values are put
            // back so HAVING sees the group's own values.
            putKeyValues(first, inputExprs);
            // A group failing HAVING is passed over, and the loop reads the next one.
            if (havingHolds())
            {
                ready = true;
                return true;
            }
        }
    }

    // True when the keys are equal on their first groupColumns columns.
    private static boolean sameGroup(btreeKey k1, btreeKey k2, int groupColumns)
        throws dbexcpException
    {
        int r = k1.compareTo(k2);
        // The magnitude of compareTo is taken as the 1-based number of the first differing column.
        // With groupColumns 2, a result of 3 or -3 means the same group, while 1 or 2 means a new
        // one.
        return (r == 0) || (Math.abs(r) > groupColumns);
    }

    // Puts the values of the key into the expressions, column by column.
    private static void putKeyValues(btreeKey key, collxnVector exprs) throws dbexcpException
    {
        collxnVector values = key.getKeyVector();
        // Only as many columns as both the key and the list have are set; the rest are left as
        // they are.
        int n = Math.min(key.size(), exprs.size());
        for (int i = 0; i < n; i++)
        {
            dtInterface dt = ((expInterface) exprs.elementAt(i)).getData();
            if (key.isNullAt(i))
            {
                dt.setNullBufferRange();
            }
            else
            {
                dt.setBufferRange(setOrderByEnum.restoreValue((bufferRange) values.elementAt(i)));
            }
        }
    }

    private boolean havingHolds() throws dbexcpException
    {
        commandWhere having = groupBy.getHavingClause();
        if (having == null)
        {
            return true;
        }
        collxnVector predicates = having.getExpressionVector();
        for (int i = 0; i < predicates.size(); i++)
        {
            expInterface predicate = (expInterface) predicates.elementAt(i);
            predicate.evaluate();
            dtInterface result = predicate.getData();
            // Every predicate must be true; a null or false result fails the HAVING condition.
            if (result == null || result.isNull() || !((dtBoolean) result).getBooleanValue())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Also used by setOrderByEnum.
     */
    static void setEvaluateAll(collxnVector exprs)
    {
        for (int i = 0; i < exprs.size(); i++)
        {
            ((expInterface) exprs.elementAt(i)).setEvaluate(true);
        }
    }
}
