package com.taldevex.delete;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDML;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defConstraint;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableRowPointer;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.updateCommand;
import com.taldevex.wal.walLSN;

// DELETE command: deletes the rows of its target table that its query block (the table with the
// WHERE condition) yields.
public class deleteCommand extends commandDML implements tcheckContainerArray
{
    public void execute() throws dbexcpException
    {
        // First the rows that meet the search condition are found, then each is deleted (its
        // index entries with it). The statement is undone when one of its rows fails.
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        // The rollback point is taken before the lock, so a failure anywhere in the statement
        // undoes every row it deleted.
        walLSN lsn = txn.setStmtBeginLSN();
        try
        {
            tableAccess access = lockTable((byte) 2);
            refTable table = getTable();

            // Called with true before the scan, and with false after the last delete and the
            // constraint check.
            table.fireStatementTriggers(true);
            // All pointers are gathered and the scan released before the first delete, so no row
            // is deleted while the scan over the table is open.
            collxnVector pointers = new collxnVector();
            collxnIEnumerator rows = getSearchBlock().rows();
            try
            {
                while (rows.hasMoreElements())
                {
                    rows.nextElement();
                    tableRow current = table.getRow();
                    pointers.addElement(new tableRowPointer(current.getPageId(),
                        current.getRowNumber()));
                }
            }
            finally
            {
                rows.releaseResources();
            }

            for (int i = 0; i < pointers.size(); i++)
            {
                tableRowPointer pointer = (tableRowPointer) pointers.elementAt(i);
                tableRow row = updateCommand.newTableRow(table);
                row.setPageId(pointer.getPageId());
                row.setRowNumber(pointer.getRowNumber());
                // The row returned by the before triggers, not the deleted row, is handed to the
                // after triggers.
                tableRow triggerRow = table.fireBeforeRowTriggers(row, true);
                access.deleteRow(row, txn);
                table.fireAfterRowTriggers(triggerRow);
            }
            // Constraints are kept once after every row is deleted, not once per row.
            defConstraint.keepConstraints(getTable().getTableDef(), getCommandId());
            table.fireStatementTriggers(false);
            setRowsAffected(pointers.size());
        }
        catch (dbexcpException e)
        {
            // No rows count as affected after a failure, since the rollback undoes those already
            // deleted.
            setRowsAffected(0);
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    // The search condition to type check.
    public Object[] getTypeCheckArray()
    {
        collxnVector elements = new collxnVector();
        addSearchTypeCheckElements(elements);
        return elements.toArray();
    }

    public int getCommandId()
    {
        return 3;
    }
}
