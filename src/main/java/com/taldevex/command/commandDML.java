package com.taldevex.command;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.transxn.transxnManager;

// Base of the data manipulation commands, which work on one target table.
public abstract class commandDML extends commandDMLDQL
{
    // The table the command changes.
    private refTable table;

    public refTable getTable()
    {
        return table;
    }

    public void setTable(refTable table)
    {
        this.table = table;
    }

    // WHERE clause of an UPDATE or DELETE without a query block of its own.
    private commandWhere whereClause;

    // Query block over the target table that finds the rows to change.
    private qexpQueryBlock searchBlock;

    public commandWhere getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause(commandWhere whereClause)
    {
        this.whereClause = whereClause;
    }

    // The query block that finds the rows to change: the command's own query block, or one
    // over the target table with the WHERE clause of the command.
    protected qexpQueryBlock getSearchBlock()
    {
        // The command's own query expression takes priority. For a query top, its first block is
        // used.
        qexpInterface query = getQueryExp();
        if (query instanceof qexpQueryBlock)
        {
            return (qexpQueryBlock) query;
        }
        if (query instanceof qexpQueryTop)
        {
            return ((qexpQueryTop) query).getQueryBlockAt(0);
        }
        // Built once and cached. A WHERE clause or table set after the first call does not reach
        // it.
        if (searchBlock == null)
        {
            searchBlock = new qexpQueryBlock();
            searchBlock.addTable(table);
            // Without a WHERE clause, the block covers every row of the table.
            if (whereClause != null)
            {
                searchBlock.setWhereClause(whereClause);
            }
        }
        return searchBlock;
    }

    // The search condition of the command to type check.
    protected void addSearchTypeCheckElements(collxnVector elements)
    {
        getSearchBlock().addTypeCheckElements(elements);
    }

    // Locks the target table in the given mode for the current transaction (2, intent exclusive,
    // for a change of some rows) and checks that it is still the table compiled against;
    // returns its access. Error 25407 in a read-only transaction.
    protected tableAccess lockTable(byte mode) throws dbexcpException
    {
        // Checked before any table access is set up or any lock is taken.
        if (transxnManager.getTxnManager().getCurrentTransaction().isReadOnly())
        {
            throw new dbexcpException(25407);
        }
        // A temp table's access is set up again on every call.
        if (table.getTableAccess() == null || table.isTempTable())
        {
            table.setUpTableAccess();
        }
        tableAccess access = table.getTableAccess();
        access.getTableLock(mode, transxnManager.getTxnManager().getCurrentTransaction());
        // Checked only once the lock is held, so the table found is the one locked.
        table.checkTableExistence(false);
        return access;
    }
}
