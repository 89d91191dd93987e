package com.taldevex.optmzr;

import com.taldevex.bexp.BexpOperatorCodes;
import com.taldevex.bexp.bexpAnd;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.bexp.bexpPredicate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expCorrelation;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.exp.expSubQuery;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;

// Access path to one table chosen by the optimizer.
//
// Costs are counted in page reads: a full scan reads every row page of its table once, an index
// scan descends the index and reads one row page per key it finds.
public abstract class optmzrScan implements BexpOperatorCodes
{
    // Cost of the work on one row (a comparison, a hash), in page reads.
    public static final double ROW_COST = 0.01;

    private optmzrTable table;

    // Predicates applied by this scan.
    private collxnVector restrictions = new collxnVector();
    /**
     * Predicates taken as the bounds of an index scan, filled by optmzrScanIndex. Restrictions
     * never include them.
     */
    private collxnVector intervals = new collxnVector();

    // Predicates tested on each row the scan reads.
    private collxnVector applied = new collxnVector();

    // Estimated rows of the scans before this one: the scan runs once for each of them.
    private double outerRows = 1;

    protected optmzrScan()
    {
    }

    protected optmzrScan(optmzrTable table)
    {
        this.table = table;
    }

    // The scans of the tables of a query block, in the order of its FROM clause. A table is read
    // through an index when a predicate of the search condition bounds the first key column of
    // one with a value known before the table is read (a constant, a marker, or a column of an
    // earlier table or an outer query) and that costs less than reading the table whole. A table
    // read whole after others is joined by hashing when an equality with a column of an earlier
    // table allows it and that costs less than the nested loop. Each scan passes over the rows
    // for which its restrictions or the join predicates of its join are not true; the block
    // tests its whole search condition on each combination of rows the scans give.
    public static optmzrScan[] planBlock(qexpQueryBlock block) throws dbexcpException
    {
        return planBlock(block, null);
    }

    // The scans, with their scans and joins written as the plan rows of a new block of the plan
    // explain when one is given.
    public static optmzrScan[] planBlock(qexpQueryBlock block, optmzrPlanExplain px)
        throws dbexcpException
    {
        // Each WHERE expression is split at its ANDs, so every conjunct can be placed on a scan or
        // join by itself.
        collxnVector tables = block.getTableVector();
        collxnVector predicates = new collxnVector();
        commandWhere where = block.getWhereClause();
        if (where != null)
        {
            for (int i = 0; i < where.getExpressionVector().size(); i++)
            {
                addConjuncts((expInterface) where.getExpressionVector().elementAt(i), predicates);
            }
        }
        // There is one scan per table, in FROM order; tables are never reordered.
        optmzrScan[] scans = new optmzrScan[tables.size()];
        collxnVector earlier = new collxnVector();
        // The first table is read once; after that, this holds the estimated rows of all tables
        // joined so far.
        double outerRows = 1;
        if (px != null)
        {
            px.newBlock();
        }
        for (int i = 0; i < scans.length; i++)
        {
            optmzrTable table = new optmzrTable((refTable) tables.elementAt(i));
            // later holds the tables after this one; others holds every table of the block but
            // this one.
            collxnVector later = new collxnVector();
            collxnVector others = new collxnVector();
            for (int j = 0; j < scans.length; j++)
            {
                if (j != i)
                {
                    others.addElement(tables.elementAt(j));
                }
                if (j > i)
                {
                    later.addElement(tables.elementAt(j));
                }
            }
            optmzrScan scan = table.getTable().isTempTable()
                ? (optmzrScan) new optmzrScanDirect(table) : new optmzrScanFullTable(table);
            // An index bound may not depend on this table or on any later table.
            collxnVector fromHere = new collxnVector();
            fromHere.addElement(table.getTable());
            fromHere.addElements(later);
            optmzrScan index = optmzrScanIndex.choose(table, predicates, fromHere);
            // An index replaces the default scan only when it is strictly cheaper.
            if (index != null && index.cost() < scan.cost())
            {
                scan = index;
            }
            // This must be set before any cost is compared that uses nestedLoopCost.
            scan.outerRows = outerRows;
            // This must follow the choice of index, because restrictions leave out the interval
            // predicates that the index took.
            scan.addRestrictions(predicates, others);
            scan.apply(scan.getRestrictions());
            scans[i] = scan;
            if (i == 0)
            {
                outerRows = scan.outputRows();
                if (px != null)
                {
                    px.addOutermostScanEntry(new optmzrScanWildCard(scan, block));
                }
            }
            else
            {
                optmzrJoin join = new optmzrJoin(scan, predicates, later, outerRows);
                // Only a full table scan can become a hash join; direct and index scans keep the
                // nested loop.
                optmzrJoinHash hash = (scan instanceof optmzrScanFullTable)
                    ? optmzrJoinHash.choose(scan, predicates, later, earlier, outerRows) : null;
                // For example, 100 outer rows, a right scan of 20 pages giving 50 rows: the hash
                // side is (100 + 50) * 0.01 + 20 = 21.5, against 100 * 20 = 2000 plus the nested
                // loop's join cost.
                if (hash != null
                    && hash.joinCost() + scan.cost() < join.joinCost() + scan.nestedLoopCost())
                {
                    // The restrictions stay on the full scan that fills the hash table, so rows
                    // are filtered before hashing.
                    scans[i] = hash.scan();
                    join = hash;
                }
                // The join predicates, the hashed equality among them, are tested again on each
                // row the chosen scan gives.
                scans[i].apply(join.getJoinPredicates());
                outerRows = join.outputRows();
                if (px != null)
                {
                    px.addJoinEntry(join);
                }
            }
            // The table is added only after its own join is chosen, so earlier never holds the
            // table being joined.
            earlier.addElement(table.getTable());
        }
        return scans;
    }

    // The conjuncts of a search condition (the operands of its ANDs), as the optimizer sees them.
    private static void addConjuncts(expInterface predicate, collxnVector conjuncts)
    {
        // ANDs nested at any depth are flattened; any other operator, OR among them, is kept whole
        // as one conjunct.
        if (predicate instanceof bexpAnd)
        {
            addConjuncts(predicate.getOperand(0), conjuncts);
            addConjuncts(predicate.getOperand(1), conjuncts);
        }
        else
        {
            conjuncts.addElement(new optmzrExpression((bexpInterface) predicate));
        }
    }

    // True when the expression can be evaluated before the tables given are read: it holds no
    // subquery, no routine call and no column of those tables.
    static boolean isKnownBefore(expInterface expression, collxnVector tables)
    {
        // Subqueries, routine calls and correlations count as unknown even when they use none of
        // the tables given.
        if (expression instanceof expSubQuery || expression instanceof expRoutine
            || expression instanceof expCorrelation)
        {
            return false;
        }
        if (expression instanceof expColumn)
        {
            expColumn column = (expColumn) expression;
            // A column with no column reference counts as unknown.
            return column.getColumnRef() != null
                && !tables.contains(column.getColumnRef().getTableRef());
        }
        // Any other expression is known when all its operands are. A missing operand makes it
        // unknown; an expression with no operands, such as a constant or a marker, is known.
        for (int i = 0; i < expression.getNumberOfOperands(); i++)
        {
            expInterface operand = expression.getOperand(i);
            if (operand == null || !isKnownBefore(operand, tables))
            {
                return false;
            }
        }
        return true;
    }

    // Takes as restrictions the predicates that this scan's table alone makes known (with
    // constants, markers and outer queries), the interval predicates excepted; others holds the
    // other tables of the block.
    private void addRestrictions(collxnVector predicates, collxnVector others)
    {
        // Example: "t.a = 5" is a restriction of t, since it uses t and no other table of the
        // block. "t.a = u.b" is a join predicate and is not.
        collxnVector own = new collxnVector();
        own.addElement(getTable().getTable());
        for (int i = 0; i < predicates.size(); i++)
        {
            optmzrExpression predicate = (optmzrExpression) predicates.elementAt(i);
            if (!isKnownBefore(predicate.getBaseExpression(), own)
                && isKnownBefore(predicate.getBaseExpression(), others)
                && !intervals.contains(predicate))
            {
                restrictions.addElement(predicate);
            }
        }
    }

    // Default fraction of the rows for which a predicate holds.
    static double selectivity(bexpPredicate predicate)
    {
        switch (predicate.getRelationalOperator())
        {
            case BEXP_EQUALS:
                return BEXP_EQUALS_DEFAULT_SEL;
            case BEXP_IS_NULL:
            case BEXP_IS_NOT_NULL:
                return BEXP_IS_NULL_DEFAULT_SEL;
            case BEXP_LIKE:
            case BEXP_NOT_LIKE:
                return BEXP_LIKE_DEFAULT_SEL;
            case BEXP_GREATER_THAN:
            case BEXP_GREATER_THAN_OR_EQUALS:
            case BEXP_LESS_THAN:
            case BEXP_LESS_THAN_OR_EQUALS:
                return BEXP_RANGE_DEFAULT_SEL;
            case BEXP_NOT:
            case BEXP_NOT_EQUALS:
                return BEXP_NOT_DEFAULT_SEL;
            case BEXP_IN:
                return BEXP_IN_DEFAULT_SEL;
            case BEXP_EXISTS:
                return BEXP_EXISTS_DEFAULT_SEL;
            default:
                return BEXP_DEFAULT_DEFAULT_SEL;
        }
    }

    // The table access of the table, set up when the table is stored and has none yet; null for
    // a table that is not stored (a temporary or derived one before it is filled).
    tableAccess access() throws dbexcpException
    {
        refTable table = getTable().getTable();
        // Access is set up only once, and only for a stored base table.
        if (table.getTableAccess() == null && !table.isTempTable()
            && table.getTableDef() != null && !table.getTableDef().isDerivedTable())
        {
            table.setUpTableAccess();
        }
        return table.getTableAccess();
    }

    // The access to the row pages of the table; null when it has none (yet), or keeps its rows
    // in an index.
    tableAccess heapAccess() throws dbexcpException
    {
        tableAccess access = access();
        return (access == null || getTable().getTable().getTableDef().getTableOrgType() == 2)
            ? null : access;
    }

    // Rows of the table as the control page counts them; 1 while not known.
    double tableRows() throws dbexcpException
    {
        tableAccess access = heapAccess();
        // An empty table counts as one row, so row estimates and the costs built on them never
        // drop to zero.
        return (access == null) ? 1 : Math.max(1, access.getRowCount());
    }

    // Row pages of the table, at least one; 1 while not known, or when it keeps its rows in an
    // index.
    double tablePages() throws dbexcpException
    {
        tableAccess access = heapAccess();
        return (access == null) ? 1 : Math.max(1, access.getPageCount());
    }

    // The rows given, once every column of the table is a field of the row of the table
    // reference, so that each row read gives all its values.
    protected collxnIEnumerator withAllColumns(collxnIEnumerator rows) throws dbexcpException
    {
        // The fields are added before any row is read, so that every column's value is in the row,
        // not only those the query names.
        refTable table = getTable().getTable();
        tableRow row = table.getRow();
        collxnIEnumerator columns = table.getTableDef().getColDef();
        while (columns.hasMoreElements())
        {
            row.addField(((defColumn) columns.nextElement()).getColumnId());
        }
        return rows;
    }

    // The rows of the scan: each step reads the next row into the row of the table reference.
    // Of the rows read, those for which a predicate the scan applies is not true are passed over.
    public collxnIEnumerator rows() throws dbexcpException
    {
        final collxnIEnumerator rows = readRows();
        // applied is read when rows() is called, so predicates applied afterwards are not tested
        // on these rows.
        if (applied.size() == 0)
        {
            return rows;
        }
        return new collxnIEnumerator()
        {
            private Object row;

            public boolean hasMoreElements() throws dbexcpException
            {
                // This reads ahead until a row passes, then holds it. Repeated calls give the same
                // row and do not skip any.
                while (row == null && rows.hasMoreElements())
                {
                    row = rows.nextElement();
                    if (!holds())
                    {
                        row = null;
                    }
                }
                return row != null;
            }

            public Object nextElement() throws dbexcpException
            {
                // At the end this gives null.
                hasMoreElements();
                Object next = row;
                row = null;
                return next;
            }

            public void releaseResources() throws dbexcpException
            {
                row = null;
                rows.releaseResources();
            }
        };
    }

    // True when every predicate the scan applies is true for the rows read so far.
    private boolean holds() throws dbexcpException
    {
        for (int i = 0; i < applied.size(); i++)
        {
            expInterface predicate = ((optmzrExpression) applied.elementAt(i)).getBaseExpression();
            // Each predicate is evaluated against the rows just read into the table references. A
            // NULL result counts as not true.
            predicate.evaluate();
            dtInterface truth = predicate.getData();
            if (truth == null || truth.isNull() || !((dtBoolean) truth).getBooleanValue())
            {
                return false;
            }
        }
        return true;
    }

    // Applies the predicates too to the rows the scan reads, unless its table is the inner table
    // of an outer join: a row it passed over there would come back extended with nulls.
    void apply(collxnVector predicates)
    {
        if (!getTable().getTable().isNullInstantiatedTable())
        {
            applied.addElements(predicates);
        }
    }

    // The rows of the table reached through this access path, read into the row of the table
    // reference.
    protected abstract collxnIEnumerator readRows() throws dbexcpException;

    // Estimated rows the scan gives: those of the table for which its predicates hold.
    public double outputRows() throws dbexcpException
    {
        // For example, 1000 rows with an interval fraction of 0.1 and one restriction of 0.5 give
        // 50 rows; the result is never below one.
        double rows = tableRows() * intervalSelectivity();
        for (int i = 0; i < restrictions.size(); i++)
        {
            rows *= selectivity((bexpPredicate) ((optmzrExpression) restrictions.elementAt(i))
                .getBaseExpression());
        }
        return Math.max(1, rows);
    }

    // Fraction of the rows that the interval predicates of the scan let through.
    protected double intervalSelectivity() throws dbexcpException
    {
        return 1;
    }

    // The table scanned.
    public optmzrTable getTable()
    {
        return table;
    }

    // True when the predicate is already applied by this scan.
    public boolean isApplied(optmzrExpression expression)
    {
        return restrictions.contains(expression) || intervals.contains(expression);
    }

    // Cost of the scan inside a nested loop join: the scan runs once for each outer row.
    public double nestedLoopCost() throws dbexcpException
    {
        // For example, 100 outer rows of a scan costing 20 cost 2000 page reads.
        return outerRows * cost();
    }

    // Cost of the scan.
    public abstract double cost() throws dbexcpException;

    // Restriction predicates.
    public collxnVector getRestrictions()
    {
        return restrictions;
    }

    // Interval predicates.
    public collxnVector getIntervals()
    {
        return intervals;
    }
}
