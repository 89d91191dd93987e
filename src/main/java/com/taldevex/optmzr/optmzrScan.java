package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

// Access path to one table chosen by the optimizer.
public abstract class optmzrScan
{
    private optmzrTable table;

    // Predicates applied by this scan.
    private collxnVector restrictions = new collxnVector();
    private collxnVector intervals = new collxnVector();

    protected optmzrScan()
    {
    }

    protected optmzrScan(optmzrTable table)
    {
        this.table = table;
    }

    // The scans of the tables of a query block, in the order of its FROM clause: each table is
    // read whole; the block tests its search condition on each combination of rows.
    public static optmzrScan[] planBlock(qexpQueryBlock block) throws dbexcpException
    {
        collxnVector tables = block.getTableVector();
        optmzrScan[] scans = new optmzrScan[tables.size()];
        for (int i = 0; i < scans.length; i++)
        {
            scans[i] = new optmzrScanFullTable(new optmzrTable((refTable) tables.elementAt(i)));
        }
        return scans;
    }

    // The rows of the scan: each step reads the next row into the row of the table reference.
    public abstract collxnIEnumerator rows() throws dbexcpException;

    // The table scanned.
    public optmzrTable a()
    {
        return table;
    }

    // True when the predicate is already applied by this scan.
    public boolean a(optmzrExpression expression)
    {
        return restrictions.contains(expression) || intervals.contains(expression);
    }

    // Cost of the scan inside a nested loop join.
    public double j()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Cost of the scan.
    public double k()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Restriction predicates.
    public collxnVector r()
    {
        return restrictions;
    }

    // Interval predicates.
    public collxnVector s()
    {
        return intervals;
    }
}
