package com.taldevex.optmzr;

import com.taldevex.bexp.BexpOperatorCodes;
import com.taldevex.bexp.bexpPredicate;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.table.tableRow;

import java.nio.ByteBuffer;

// Hash join: the right table is read once into a hash table keyed by a column that an equality
// join predicate compares with a value of the earlier tables; for each row of the plan so far,
// the rows with that value are given again. The keys are numbers or dates, times and timestamps,
// whose stored bytes are equal exactly when the values are.
public class optmzrJoinHash extends optmzrJoin
{
    /**
     * Only the one equality chosen here is hashed; the other join predicates are still applied to
     * each row the join gives.
     */
    private collxnVector hashPredicates = new collxnVector();
    private int keyColumnId;
    private expInterface outerValue;

    /**
     * side is the operand of the equality that is the right table's column; the other operand is
     * the outer value, evaluated again for each outer row.
     */
    private optmzrJoinHash(optmzrScan right, collxnVector predicates, collxnVector later,
                           double outerRows, optmzrExpression predicate, int side)
        throws dbexcpException
    {
        super(right, predicates, later, outerRows);
        bexpPredicate equality = (bexpPredicate) predicate.getBaseExpression();
        hashPredicates.addElement(predicate);
        keyColumnId = ((expColumn) equality.getOperand(side)).getColumnId();
        outerValue = equality.getOperand(1 - side);
    }

    // A hash join of the plan so far with the scan on one of its join predicates, an equality
    // of a column of the scan's table with a value of earlier tables; null when there is none.
    static optmzrJoinHash choose(optmzrScan right, collxnVector predicates, collxnVector later,
                                 collxnVector earlier, double outerRows) throws dbexcpException
    {
        // The value may not depend on the right table or on tables read after it. It must depend
        // on an earlier table, since only then does it change from one outer row to the next.
        collxnVector own = new collxnVector();
        own.addElement(right.getTable().getTable());
        own.addElements(later);
        for (int i = 0; i < predicates.size(); i++)
        {
            optmzrExpression predicate = (optmzrExpression) predicates.elementAt(i);
            if (!(predicate.getBaseExpression() instanceof bexpPredicate)
                || ((bexpPredicate) predicate.getBaseExpression()).getRelationalOperator()
                    != BexpOperatorCodes.BEXP_EQUALS)
            {
                continue;
            }
            bexpPredicate equality = (bexpPredicate) predicate.getBaseExpression();
            // Either operand may be the column, so both "t.a = u.b" and "u.b = t.a" can be hashed
            // on t.a.
            for (int side = 0; side < 2; side++)
            {
                expInterface column = equality.getOperand(side);
                expInterface value = equality.getOperand(1 - side);
                if (column instanceof expColumn && ((expColumn) column).getColumnRef() != null
                    && ((expColumn) column).getColumnRef().getTableRef()
                        == right.getTable().getTable()
                    && optmzrScan.isKnownBefore(value, own)
                    && !optmzrScan.isKnownBefore(value, earlier)
                    && isHashable(column.getData(), value.getData()))
                {
                    return new optmzrJoinHash(right, predicates, later, outerRows, predicate, side);
                }
            }
        }
        return null;
    }

    /**
     * Keys must be of one base type: numbers, or dates, times and timestamps of the same SQL type.
     * Text is never hashed.
     */
    private static boolean isHashable(dtInterface key, dtInterface value)
    {
        if (key == null || value == null || key.getBaseType() != value.getBaseType())
        {
            return false;
        }
        return key.getBaseType() == dtConstants.DT_BASE_NUMERIC
            || (key.getBaseType() == dtConstants.DT_BASE_DATETIME
                && key.getSQLType() == value.getSQLType());
    }

    // Cost of the join itself: each row of the right table is hashed once, each outer row looked
    // up once.
    public double joinCost() throws dbexcpException
    {
        // For example, 100 outer rows and 50 rows from the right scan cost (100 + 50) * 0.01 = 1.5
        // page reads.
        return (outerRows() + getRightScan().outputRows()) * optmzrScan.ROW_COST;
    }

    // Hash join predicates.
    public collxnVector getHashPredicates()
    {
        return hashPredicates;
    }

    // The scan that gives the rows of the join: those of the right table with the value of the
    // current outer row, read into the row of the table reference.
    optmzrScan scan()
    {
        return new optmzrScan(getRightScan().getTable())
        {
            // The rows of the right table by key: the values of their columns.
            private collxnHashtable hashed;

            protected collxnIEnumerator readRows() throws dbexcpException
            {
                // The right table is hashed on the first read only; every later outer row reuses
                // the same table.
                if (hashed == null)
                {
                    hashed = hashRows();
                }
                // This is evaluated against the current rows of the earlier tables, so it must
                // come before the lookup on every call.
                outerValue.evaluate();
                dtInterface value = outerValue.getData();
                // A NULL outer value equals no key, so it finds no rows, and RowValues gives none
                // for a null vector.
                collxnVector rows = (value == null || value.isNull()) ? null
                    : (collxnVector) hashed.get(keyOf(value.getBufferRange()));
                return new RowValues(getRightScan().getTable().getTable().getRow(), rows);
            }

            public double cost() throws dbexcpException
            {
                return getRightScan().cost();
            }
        };
    }

    // Reads the right table once: the values of each row with a key, under its key.
    private collxnHashtable hashRows() throws dbexcpException
    {
        collxnHashtable table = new collxnHashtable();
        collxnIEnumerator rows = getRightScan().rows();
        try
        {
            while (rows.hasMoreElements())
            {
                tableRow row = (tableRow) rows.nextElement();
                bufferRange key = row.getFieldValue(keyColumnId);
                // A row whose key is NULL can match no equality, so it is left out of the table.
                if (key == null || key.isNull())
                {
                    continue;
                }
                // Every row of the right scan is read into the same row of the table reference.
                // The values are therefore copied here to outlive the next read.
                collxnVector values = new collxnVector();
                collxnIEnumerator columns =
                    getRightScan().getTable().getTable().getTableDef().getColDef();
                while (columns.hasMoreElements())
                {
                    int columnId = ((defColumn) columns.nextElement()).getColumnId();
                    bufferRange field = row.getFieldValue(columnId);
                    values.addElement(new Object[] {Integer.valueOf(columnId),
                                                    (field == null) ? null : field.makeCopy()});
                }
                // ByteBuffer equality and hash code follow the bytes it holds, so equal key bytes
                // from different rows meet in one entry.
                ByteBuffer hashKey = keyOf(key);
                collxnVector same = (collxnVector) table.get(hashKey);
                if (same == null)
                {
                    same = new collxnVector();
                    table.put(hashKey, same);
                }
                // Rows that share a key are kept in the order the right scan gave them.
                same.addElement(values);
            }
        }
        finally
        {
            // The right scan is released even when reading or hashing fails.
            rows.releaseResources();
        }
        return table;
    }

    private static ByteBuffer keyOf(bufferRange key)
    {
        // Only the key's own bytes are copied, from its offset in the shared data block, so
        // nothing else in that block enters the hash.
        byte[] bytes = new byte[key.getLength()];
        System.arraycopy(key.getDataBlock(), key.getAbsOffset(), bytes, 0, bytes.length);
        return ByteBuffer.wrap(bytes);
    }

    // Puts the values of the rows found, one row at a time, into the row of the table reference.
    private static class RowValues implements collxnIEnumerator
    {
        private tableRow row;
        private collxnVector rows;
        private int next = 0;

        RowValues(tableRow row, collxnVector rows)
        {
            this.row = row;
            this.rows = rows;
        }

        public boolean hasMoreElements()
        {
            return rows != null && next < rows.size();
        }

        public Object nextElement() throws dbexcpException
        {
            // Past the last row this gives null and leaves the row of the table reference
            // unchanged.
            if (!hasMoreElements())
            {
                return null;
            }
            collxnVector values = (collxnVector) rows.elementAt(next++);
            for (int i = 0; i < values.size(); i++)
            {
                Object[] value = (Object[]) values.elementAt(i);
                // A column whose field was missing when hashed is set to null here.
                row.setFieldValue(((Integer) value[0]).intValue(), (bufferRange) value[1]);
            }
            return row;
        }

        public void releaseResources()
        {
            // This drops only the rows of this outer row; the hash table is kept for the next one.
            rows = null;
        }
    }
}
