package com.taldevex.optmzr;

import com.taldevex.bexp.bexpPredicate;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// Nested loop join of the plan built so far with one more scan: the scan runs once for each row
// the plan so far gives, and the join predicates are tested on each pair of rows.
public class optmzrJoin
{
    private optmzrScan right;
    private collxnVector joinPredicates = new collxnVector();

    // Estimated rows the plan so far gives.
    private double outerRows;

    // The join of the plan so far, giving outerRows rows, with the scan. Its join predicates are
    // the given predicates that the scan's table makes known with an earlier table's, those the
    // scan applies itself excepted; later holds the tables read after the scan.
    public optmzrJoin(optmzrScan right, collxnVector predicates, collxnVector later,
                      double outerRows)
    {
        this.right = right;
        this.outerRows = outerRows;
        collxnVector own = new collxnVector();
        // own holds only the scan's table.
        own.addElement(right.getTable().getTable());
        for (int i = 0; i < predicates.size(); i++)
        {
            optmzrExpression predicate = (optmzrExpression) predicates.elementAt(i);
            // Kept when the scan's table alone cannot decide it, the tables in later can, and the
            // scan does not already use it as a restriction or interval. Otherwise its selectivity
            // would be counted twice.
            if (!optmzrScan.isKnownBefore(predicate.getBaseExpression(), own)
                && optmzrScan.isKnownBefore(predicate.getBaseExpression(), later)
                && !right.getRestrictions().contains(predicate)
                && !right.getIntervals().contains(predicate))
            {
                joinPredicates.addElement(predicate);
            }
        }
    }

    // Cost of the join itself: testing the join predicates on every pair of rows.
    public double joinCost() throws dbexcpException
    {
        // For example, 100 outer rows and 50 scan rows give 5000 pairs times ROW_COST.
        return outerRows * right.outputRows() * optmzrScan.ROW_COST;
    }

    // Join predicates.
    public collxnVector getJoinPredicates()
    {
        return joinPredicates;
    }

    // Output rows: the pairs of rows for which the join predicates hold.
    public double outputRows() throws dbexcpException
    {
        double rows = outerRows * right.outputRows();
        for (int i = 0; i < joinPredicates.size(); i++)
        {
            // Each base expression must be a bexpPredicate, or the cast throws. For example, 100 ×
            // 50 rows with one predicate of selectivity 0.1 gives 500.
            rows *= optmzrScan.selectivity((bexpPredicate)
                ((optmzrExpression) joinPredicates.elementAt(i)).getBaseExpression());
        }
        // At least 1 row, so costs built on this estimate never drop to zero.
        return Math.max(1, rows);
    }

    // Estimated rows the plan before the join gives.
    double outerRows()
    {
        return outerRows;
    }

    // The right scan.
    public optmzrScan getRightScan()
    {
        return right;
    }

    // Predicates applied after the join: none is pulled up above a join, so null.
    public collxnVector getPullupPredicates()
    {
        return null;
    }

    // True when the join is marked with "+" in the plan: its table has a forced place in the join
    // sequence.
    public boolean isForcedJoinOrder()
    {
        // 0 means the table has no forced place.
        return right.getTable().getTable().getForcedJoinSequenceNum() != 0;
    }
}
