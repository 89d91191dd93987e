package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.optmzr.optmzrScan;

// Rows of one query block: a nested loop over the scans of its tables, in FROM order, keeping the
// combinations of rows for which the search condition and the join conditions are true. A block
// without tables gives one row when its condition holds.
class qexpBlockRows implements collxnIEnumerator
{
    private qexpQueryBlock block;
    private optmzrScan[] scans;
    private collxnIEnumerator[] enums;

    // Predicates to test on each combination of rows.
    private collxnVector predicates = new collxnVector();

    // Deepest scan open, -1 before the first row.
    private int level = -1;
    private boolean ready = false;
    private boolean done = false;

    qexpBlockRows(qexpQueryBlock block) throws dbexcpException
    {
        this.block = block;
        scans = optmzrScan.planBlock(block);
        enums = new collxnIEnumerator[scans.length];

        commandWhere where = block.getWhereClause();
        if (where != null)
        {
            predicates.addElements(where.getExpressionVector());
        }
        collxnIEnumerator joins = block.getJoinConditionEnum();
        while (joins.hasMoreElements())
        {
            predicates.addElements(((qexpJoinCondition) joins.nextElement()).getExpressionVector());
        }
    }

    // True when the search condition holds: every predicate evaluates to true (not to false or
    // unknown).
    static boolean isTrue(collxnVector predicates) throws dbexcpException
    {
        for (int i = 0; i < predicates.size(); i++)
        {
            if (!isTrue((expInterface) predicates.elementAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    static boolean isTrue(expInterface predicate) throws dbexcpException
    {
        predicate.evaluate();
        dtInterface result = predicate.getData();
        if (result == null || result.isNull())
        {
            return false;
        }
        return ((dtBoolean) result).getBooleanValue();
    }

    public boolean hasMoreElements() throws dbexcpException
    {
        if (ready)
        {
            return true;
        }
        if (done)
        {
            return false;
        }
        int n = scans.length;
        if (n == 0)
        {
            // no table: a single row, if the condition holds
            done = true;
            ready = isTrue(predicates);
            return ready;
        }
        if (level < 0)
        {
            level = 0;
            enums[0] = scans[0].rows();
        }
        while (true)
        {
            if (enums[level].hasMoreElements())
            {
                enums[level].nextElement();
                if (level == n - 1)
                {
                    if (isTrue(predicates))
                    {
                        ready = true;
                        return true;
                    }
                }
                else
                {
                    level++;
                    enums[level] = scans[level].rows();
                }
            }
            else
            {
                enums[level].releaseResources();
                enums[level] = null;
                if (level == 0)
                {
                    done = true;
                    return false;
                }
                level--;
            }
        }
    }

    public Object nextElement() throws dbexcpException
    {
        if (!hasMoreElements())
        {
            return null;
        }
        ready = false;
        return block;
    }

    public void releaseResources() throws dbexcpException
    {
        for (int i = 0; i < enums.length; i++)
        {
            if (enums[i] != null)
            {
                collxnIEnumerator e = enums[i];
                enums[i] = null;
                e.releaseResources();
            }
        }
        done = true;
        ready = false;
    }
}
