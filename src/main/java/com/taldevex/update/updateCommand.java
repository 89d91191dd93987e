package com.taldevex.update;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.exp.expAssign;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableRowPointer;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// UPDATE command.
public class updateCommand extends commandInsertUpdate implements tcheckContainerArray
{
    // The assignments (expAssign) of the SET clause: value to column.
    private collxnVector assignList = new collxnVector();

    // The row last updated.
    private tableRow row;

    /**
     * The assignments keep their order; execute pairs the i-th one with the i-th column id and the
     * i-th computed value.
     */
    public void addAssign(expAssign assign)
    {
        assignList.addElement(assign);
    }

    // The assignments and the search condition to type check.
    public Object[] getTypeCheckArray()
    {
        // The SET assignments come first, then the elements of the search condition.
        collxnVector elements = new collxnVector();
        elements.addElements(assignList);
        addSearchTypeCheckElements(elements);
        return elements.toArray();
    }

    public void execute() throws dbexcpException
    {
        // First the rows that meet the search condition are found and their new values computed
        // (so that a changed row is not met again), then each is updated. The statement is
        // undone when one of its rows fails.
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        // Undo for this statement goes back to this LSN, so a failure leaves the transaction's
        // earlier statements in place.
        walLSN lsn = txn.setStmtBeginLSN();
        try
        {
            tableAccess access = lockTable((byte) 2);
            refTable table = getTable();
            int n = assignList.size();
            int[] columnIds = new int[n];
            for (int i = 0; i < n; i++)
            {
                columnIds[i] = ((expAssign) assignList.elementAt(i)).getColumnId();
                // An identity column cannot be assigned. The error comes before any trigger fires
                // or any row is read.
                if (table.getTableDef().getColDefOf(columnIds[i]).isIdentity())
                {
                    throw new dbexcpException(10054);
                }
            }

            // The statement triggers fire once before the first row is read and once after the
            // constraints are kept.
            table.fireStatementTriggers(true);
            collxnVector changes = new collxnVector();
            // Every matching row is found and valued before any is changed. Only its page id and
            // row number are kept, because table.getRow() is the scan's current row.
            collxnIEnumerator rows = getSearchBlock().rows();
            try
            {
                while (rows.hasMoreElements())
                {
                    rows.nextElement();
                    tableRow current = table.getRow();
                    bufferRange[] values = new bufferRange[n];
                    for (int i = 0; i < n; i++)
                    {
                        expAssign assign = (expAssign) assignList.elementAt(i);
                        assign.setEvaluate(true);
                        assign.evaluate();
                        bufferRange value = assign.getResultBuffer();
                        // A null result is stored as the null buffer range, so no slot of values
                        // is null. A copy is kept so the value stays as computed for this row.
                        values[i] = (value == null) ? bufferRange.getNullBufferRange()
                            : value.makeCopy();
                    }
                    changes.addElement(new Object[] {new tableRowPointer(current.getPageId(),
                        current.getRowNumber()), values});
                }
            }
            finally
            {
                // The scan's resources are released even when evaluating a row fails.
                rows.releaseResources();
            }

            for (int c = 0; c < changes.size(); c++)
            {
                Object[] change = (Object[]) changes.elementAt(c);
                tableRowPointer pointer = (tableRowPointer) change[0];
                bufferRange[] values = (bufferRange[]) change[1];
                // Each change gets a fresh row holding every column; only the assigned columns get
                // an update value.
                row = newTableRow(table);
                row.setPageId(pointer.getPageId());
                row.setRowNumber(pointer.getRowNumber());
                for (int i = 0; i < n; i++)
                {
                    row.setFieldUpdateValue(columnIds[i], values[i]);
                }
                // The row returned by the before-row triggers is the one handed to the after-row
                // triggers.
                tableRow triggerRow = table.fireBeforeRowTriggers(row, true);
                access.updateRow(row, txn);
                table.fireAfterRowTriggers(triggerRow);
            }
            // Constraints are kept once, after all rows are updated and before the after-statement
            // triggers.
            defConstraint.keepConstraints(getTable().getTableDef(), getCommandId());
            table.fireStatementTriggers(false);
            setRowsAffected(changes.size());
        }
        catch (dbexcpException e)
        {
            // On failure no rows count as affected, the statement's changes are rolled back to its
            // begin LSN, and the exception is rethrown.
            setRowsAffected(0);
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    // A row buffer holding every column of the table (DELETE builds its rows with it too).
    public static tableRow newTableRow(refTable table) throws dbexcpException
    {
        tableRow row = new tableRow();
        collxnIEnumerator columns = table.getTableDef().getColDef();
        while (columns.hasMoreElements())
        {
            row.addField(((defColumn) columns.nextElement()).getColumnId());
        }
        return row;
    }

    /**
     * 4 is one of the ids that viewComposer checks for a command that changes a view's table.
     */
    public int getCommandId()
    {
        return 4;
    }

    // The assignment expressions of the SET clause.
    public collxnVector getAssignList()
    {
        return assignList;
    }

    // The row being updated.
    public tableRow getRow()
    {
        // Before the first row is updated, this is the table's current row.
        return (row != null) ? row : getTable().getRow();
    }
}
