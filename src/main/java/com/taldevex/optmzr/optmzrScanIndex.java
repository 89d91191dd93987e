package com.taldevex.optmzr;

import com.taldevex.bexp.bexpPredicate;
import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeStatic;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableIndexFieldMap;
import com.taldevex.table.tableRowPointer;

// Scan of a table through an index: the keys whose first column lies between the begin value
// and the end value (either may be missing), each row read through the row pointer that ends its
// key. The bounds are taken inclusive; the block's own test of its search condition drops the
// rows a strict bound excludes.
public class optmzrScanIndex extends optmzrScan
{
    private defIndex index;

    // Begin and end key predicates, and the values they bound the first key column with.
    private collxnVector beginPredicates = new collxnVector();
    private collxnVector endPredicates = new collxnVector();
    private expInterface beginValue;
    private expInterface endValue;

    private optmzrScanIndex(optmzrTable table, defIndex index)
    {
        super(table);
        this.index = index;
    }

    // The cheapest scan through an index of the table that the predicates bound, or null when
    // none does. The tables given are read from this one on: a bound may not depend on them.
    static optmzrScanIndex choose(optmzrTable table, collxnVector predicates, collxnVector later)
        throws dbexcpException
    {
        refTable ref = table.getTable();
        // Temporary and derived tables are never read through an index.
        if (ref.isTempTable() || ref.getTableDef() == null || ref.getTableDef().isDerivedTable())
        {
            return null;
        }
        optmzrScanIndex best = null;
        collxnIEnumerator indexes = ref.getTableDef().indexes();
        while (indexes.hasMoreElements())
        {
            defIndex index = (defIndex) indexes.nextElement();
            // The scan stops at the first key above the end key, which needs the first key column
            // to ascend.
            if (index.isClustered() || index.isDescIndexCol(0))
            {
                continue;
            }
            optmzrScanIndex scan = new optmzrScanIndex(table, index);
            // Every predicate is offered as a bound, and each index keeps its own bounds and
            // intervals.
            for (int i = 0; i < predicates.size(); i++)
            {
                scan.addBound((optmzrExpression) predicates.elementAt(i), later);
            }
            // An index without a bound is never taken. On equal cost, the earlier index is kept.
            if ((scan.beginValue != null || scan.endValue != null)
                && (best == null || scan.cost() < best.cost()))
            {
                best = scan;
            }
        }
        return best;
    }

    // Takes the predicate as a bound when it compares the first key column with a value known
    // before the table is read, of the same kind of data. An equality is both bounds and
    // replaces the bounds taken before.
    private void addBound(optmzrExpression predicate, collxnVector later) throws dbexcpException
    {
        if (!(predicate.getBaseExpression() instanceof bexpPredicate))
        {
            return;
        }
        bexpPredicate comparison = (bexpPredicate) predicate.getBaseExpression();
        int operator = comparison.getRelationalOperator();
        // Only operator codes from BEXP_EQUALS to BEXP_LESS_THAN_OR_EQUALS are taken. Once an
        // equality sets both bounds, nothing else is.
        if (operator < BEXP_EQUALS || operator > BEXP_LESS_THAN_OR_EQUALS
            || (beginValue != null && beginValue == endValue))
        {
            return;
        }
        int side = keyColumnSide(comparison);
        if (side < 0)
        {
            return;
        }
        expInterface value = comparison.getOperand(1 - side);
        // later holds this table as well, so a bound that uses a column of the table scanned is
        // refused.
        if (!isKnownBefore(value, later)
            || !isComparable(comparison.getOperand(side).getData(), value.getData()))
        {
            return;
        }
        boolean lower = (operator == BEXP_GREATER_THAN || operator == BEXP_GREATER_THAN_OR_EQUALS);
        // Example: in "5 < t.a" the column is operand 1, so 5 becomes the lower bound.
        if (side == 1 && operator != BEXP_EQUALS)
        {
            // value < column bounds the column from below
            lower = !lower;
        }
        if (operator == BEXP_EQUALS)
        {
            // The bounds dropped here are no longer intervals of this scan.
            getIntervals().removeAllElements();
            beginPredicates.removeAllElements();
            endPredicates.removeAllElements();
            beginValue = value;
            endValue = value;
        }
        else if (lower ? beginValue != null : endValue != null)
        {
            return;
        }
        if (operator == BEXP_EQUALS || lower)
        {
            beginValue = value;
            beginPredicates.addElement(predicate);
        }
        if (operator == BEXP_EQUALS || !lower)
        {
            endValue = value;
            endPredicates.addElement(predicate);
        }
        // A predicate kept here is left out of the restrictions.
        getIntervals().addElement(predicate);
    }

    // Operand (0 or 1) of the comparison that is the first key column of the index on this
    // table, -1 when neither is.
    private int keyColumnSide(bexpPredicate comparison) throws dbexcpException
    {
        for (int side = 0; side < 2; side++)
        {
            expInterface operand = comparison.getOperand(side);
            if (operand instanceof expColumn)
            {
                expColumn column = (expColumn) operand;
                if (column.getColumnRef() != null
                    && column.getColumnRef().getTableRef() == getTable().getTable()
                    && !column.getUpdateValueFlag()
                    && column.getColumnId() == index.getKeyColumnId(0))
                {
                    return side;
                }
            }
        }
        return -1;
    }

    // True when values of the two kinds compare as stored key bytes: two numbers, two texts, or
    // two date, time or timestamp values of one type.
    private static boolean isComparable(dtInterface key, dtInterface value)
    {
        if (key == null || value == null || key.getBaseType() != value.getBaseType())
        {
            return false;
        }
        switch (key.getBaseType())
        {
            case dtConstants.DT_BASE_NUMERIC:
            // Text is accepted because readRows localizes the end key for indexes with character
            // columns.
            case dtConstants.DT_BASE_STRING:
                return true;
            case dtConstants.DT_BASE_DATETIME:
                return key.getSQLType() == value.getSQLType();
            default:
                return false;
        }
    }

    // The rows of the table reached through this access path.
    protected collxnIEnumerator readRows() throws dbexcpException
    {
        tableAccess access = access();
        btreeKey begin = boundKey(beginValue);
        btreeKey end = boundKey(endValue);
        if ((beginValue != null && begin == null) || (endValue != null && end == null))
        {
            // a NULL bound: no row compares true with it
            return withAllColumns(new collxnVector().elements());
        }
        if (end != null && index.getHasCharCols())
        {
            // compared as the begin key is: character columns by the index locale
            btreeControlPage control = btreeStatic.getControlPage(index.getControlPageId());
            end.localizeKey(control);
            control.releasePage();
        }
        tableIndexFieldMap map = new tableIndexFieldMap(access.getPageId(), index, access, false);
        return withAllColumns(new KeyRows(map.getIndex().elements(begin), end, access));
    }

    // A one column key holding the value of the bound, null when that value is NULL.
    private static btreeKey boundKey(expInterface value) throws dbexcpException
    {
        if (value == null)
        {
            return null;
        }
        // A bound is evaluated on each read of the rows, so a column of an earlier table gives its
        // current outer row's value.
        value.evaluate();
        dtInterface data = value.getData();
        if (data == null || data.isNull())
        {
            return null;
        }
        btreeKey key = new btreeKey(1);
        // The copy keeps the key value when the expression is evaluated again.
        key.addBufferElement(data.getBufferRange().makeCopy());
        return key;
    }

    // Estimated fraction of the rows between the bounds: one row for an equality on a unique
    // one column key, else the default selectivity of each bound.
    protected double intervalSelectivity() throws dbexcpException
    {
        if (beginValue != null && beginValue == endValue)
        {
            // For example, a unique one column index on 1000 rows gives a fraction of 1/1000, one
            // row.
            return (index.isUnique() && index.getNumberOfKeyColumns() == 1)
                ? 1 / tableRows() : BEXP_EQUALS_DEFAULT_SEL;
        }
        // One bound uses the range selectivity once; two bounds use it twice, multiplied.
        return (beginValue == null || endValue == null)
            ? BEXP_RANGE_DEFAULT_SEL : BEXP_RANGE_DEFAULT_SEL * BEXP_RANGE_DEFAULT_SEL;
    }

    // Cost of the scan: the levels of the index descended, and one row page read for each key
    // found.
    public double cost() throws dbexcpException
    {
        // For example, depth 3 with one row expected costs 3 + 1 = 4. An index of depth 0 still
        // counts one read.
        return Math.max(1, index.getDepth()) + tableRows() * intervalSelectivity();
    }

    // True when the index alone answers the query: never, every row is read from the table.
    public boolean isIndexOnly()
    {
        return false;
    }

    // The index used.
    public defIndex getIndex()
    {
        return index;
    }

    // Begin key predicates.
    public collxnVector getBeginPredicates()
    {
        return beginPredicates;
    }

    // End key predicates.
    public collxnVector getEndPredicates()
    {
        return endPredicates;
    }

    // The rows of the keys from the begin key on, up to the last key whose first column is not
    // above the end key.
    private static class KeyRows implements collxnIEnumerator
    {
        private collxnIEnumerator keys;
        private btreeKey end;
        private tableAccess access;
        private boolean ready = false;

        KeyRows(collxnIEnumerator keys, btreeKey end, tableAccess access)
        {
            this.keys = keys;
            this.end = end;
            this.access = access;
        }

        public boolean hasMoreElements() throws dbexcpException
        {
            // A key whose row fetchRow does not return is passed over, and the next key is tried.
            while (!ready && keys != null && keys.hasMoreElements())
            {
                btreeKey key = (btreeKey) keys.nextElement();
                // The first key above the end key ends the scan: the index enumeration is
                // released, and the null keys give no more rows.
                if (end != null && end.compareTo(key) == -1)
                {
                    releaseResources();
                    break;
                }
                collxnVector elements = key.getKeyVector();
                tableRowPointer pointer =
                    new tableRowPointer((bufferRange) elements.elementAt(elements.size() - 1));
                ready = access.fetchRow(pointer, access.getRow());
            }
            return ready;
        }

        public Object nextElement() throws dbexcpException
        {
            if (!hasMoreElements())
            {
                return null;
            }
            // Clearing ready makes the next call move on to the next key.
            ready = false;
            return access.getRow();
        }

        public void releaseResources() throws dbexcpException
        {
            if (keys != null)
            {
                collxnIEnumerator e = keys;
                // keys is cleared before release, so a second release or a later read does not
                // touch it again.
                keys = null;
                e.releaseResources();
            }
            ready = false;
        }
    }
}
