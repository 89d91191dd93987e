package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.optmzr.optmzrScan;
import com.taldevex.ref.refTable;

// Rows of one query block: a nested loop over the scans of its tables, in the order of the block's
// tables (FROM order, the two tables of a right join swapped), keeping the
// combinations of rows for which the search condition and the join conditions are true. A block
// without tables gives one row when its condition holds. The ON condition of an outer join is
// tested on each row of its NULL-extended table as it is read; when no row of that table
// matches, the table gives one row of NULLs instead.
class qexpBlockRows implements collxnIEnumerator
{
    private qexpQueryBlock block;
    private optmzrScan[] scans;
    private collxnIEnumerator[] enums;

    // Predicates to test on each combination of rows.
    private collxnVector predicates = new collxnVector();

    // Per scan: the ON condition of the outer join that extends its table, or null; and whether
    // a row of the scan met it for the current rows of the scans before.
    private collxnVector[] outerPredicates;
    private boolean[] matched;

    // Deepest scan open, -1 before the first row.
    private int level = -1;
    private boolean ready = false;
    private boolean done = false;

    qexpBlockRows(qexpQueryBlock block) throws dbexcpException
    {
        this.block = block;
        // The scans come back in nesting order: scan 0 is the outermost loop.
        scans = optmzrScan.planBlock(block);
        enums = new collxnIEnumerator[scans.length];
        outerPredicates = new collxnVector[scans.length];
        matched = new boolean[scans.length];

        commandWhere where = block.getWhereClause();
        if (where != null)
        {
            predicates.addElements(where.getExpressionVector());
        }
        collxnIEnumerator joins = block.getJoinConditionEnum();
        while (joins.hasMoreElements())
        {
            qexpJoinCondition join = (qexpJoinCondition) joins.nextElement();
            // Inner join conditions are tested with the search condition on whole combinations. An
            // outer join's ON condition goes to the scan of its NULL-extended table.
            if (join.getOuterJoinTable() == null)
            {
                predicates.addElements(join.getExpressionVector());
                continue;
            }
            for (int i = 0; i < scans.length; i++)
            {
                // Tables are compared by identity. The condition is attached to every scan over
                // that table.
                if (scans[i].getTable().getTable() == join.getOuterJoinTable())
                {
                    outerPredicates[i] = join.getExpressionVector();
                }
            }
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
        // A NULL or missing result is not true, so unknown rejects the row just as false does.
        if (result == null || result.isNull())
        {
            return false;
        }
        return ((dtBoolean) result).getBooleanValue();
    }

    public boolean hasMoreElements() throws dbexcpException
    {
        // A row already found stays pending until nextElement takes it, so repeated calls do not
        // skip rows.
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
            open(0);
        }
        while (true)
        {
            if (advance(level))
            {
                // Predicates are tested only when every scan has a row. For example, with 3 and 4
                // rows there are 12 combinations tested.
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
                    open(level);
                }
            }
            else
            {
                // An exhausted scan is closed, and the loop goes back to the scan before it. That
                // scan's next row reopens this one from its start.
                close(level);
                if (level == 0)
                {
                    done = true;
                    return false;
                }
                level--;
            }
        }
    }

    private void open(int i) throws dbexcpException
    {
        enums[i] = scans[i].rows();
        // matched is reset for each opening, so each combination of outer rows can get its own
        // NULL row.
        matched[i] = false;
    }

    // Moves scan i to its next row; for the table of an outer join, to its next row that meets
    // the ON condition, or to its row of NULLs when none did. False when the scan is done.
    private boolean advance(int i) throws dbexcpException
    {
        refTable table = scans[i].getTable().getTable();
        // The call after the NULL row ends the scan and clears the flag.
        if (table.isNullRow())
        {
            table.setNullRow(false);
            return false;
        }
        while (enums[i].hasMoreElements())
        {
            enums[i].nextElement();
            if (outerPredicates[i] == null || isTrue(outerPredicates[i]))
            {
                matched[i] = true;
                return true;
            }
        }
        // The NULL row is given only when no row met the ON condition. Setting matched means it is
        // given once.
        if (outerPredicates[i] != null && !matched[i])
        {
            matched[i] = true;
            table.setNullRow(true);
            return true;
        }
        return false;
    }

    private void close(int i) throws dbexcpException
    {
        // Clears the NULL row flag, so a later reader of the table does not see NULLs left from
        // this pass.
        scans[i].getTable().getTable().setNullRow(false);
        if (enums[i] != null)
        {
            collxnIEnumerator e = enums[i];
            // The slot is emptied before release, so a second close does not release it again.
            enums[i] = null;
            e.releaseResources();
        }
    }

    public Object nextElement() throws dbexcpException
    {
        if (!hasMoreElements())
        {
            return null;
        }
        ready = false;
        // The same block object is returned for every row.
        return block;
    }

    public void releaseResources() throws dbexcpException
    {
        for (int i = 0; i < enums.length; i++)
        {
            // Every scan is closed, including ones never opened, which also resets their NULL row
            // flags.
            close(i);
        }
        done = true;
        ready = false;
    }
}
