package com.taldevex.table;

import com.taldevex.btree.btreeTempBtree;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTempTables;
import com.taldevex.transxn.transxnBase;

// A heap-organized temporary table.
//
// Each one has a row in the temporary tables catalog named "TABLE" plus its control page id,
// so that dropAllTables can free the tables a stopped database left behind.
public class tableTempTable implements tableITempTable
{
    // prefix of the catalog rows of temporary tables
    private static final String NAME_PREFIX = "TABLE";

    private tableAccess access;

    // control page of the table; -1 once dropped
    private int controlPageId = -1;

    private boolean logOff = false;

    private boolean closed = false;

    public tableTempTable(tableAccess access) throws dbexcpException
    {
        this.access = access;
        transxnBase txn = sessionManager.getSessionManager().getCurrentSession()
            .getCurrentTransaction();
        // Creating the table runs as one top action, ended in finally even when a step throws.
        txn.setTopAction();
        try
        {
            controlPageId = tableAccess.createTable();
            // as the temporary btrees: logged only when the rows outlive a commit (ON COMMIT
            // PRESERVE ROWS), so that a rollback takes them back
            logOff = getCommitBehavior() < 2;
            access.setControlPageId(controlPageId);
            access.setTempTable(this);
            // The lock is taken with the table's transaction, before the table joins the session.
            access.getTableLock((byte) 6, txn);
            access.setLogOff(logOff);

            sessionManager.getSessionManager().getCurrentSession().addTempTable(this);

            // On read-only media no catalog row is written, so dropAllTables never finds such a
            // table.
            if (!cacheManager.getCacheManager().isReadOnlyMedia())
            {
                // The name comes from the control page id: page 1234 gives TABLE1234.
                syscatTempTables row = new syscatTempTables(
                    NAME_PREFIX + Integer.toString(controlPageId), controlPageId);
                if (!row.insertRow(false))
                    throw new dbexcpException(25033,
                        " Two temporary tables attempted to use the same control page");
            }
        }
        finally
        {
            txn.endTopAction();
        }
    }

    // A page size of its own for temporary storage (on read-only media): one above the largest
    // page size known, as the temporary btrees take theirs.
    public static int createNewPageSize() throws dbexcpException
    {
        return btreeTempBtree.createNewPageSize();
    }

    // Free the temporary tables left in the database.
    public static void dropAllTables() throws dbexcpException
    {
        collxnIEnumerator rows = syscatStatic.getTempTables();
        while (rows.hasMoreElements())
        {
            syscatTempTables row = (syscatTempTables) rows.nextElement();
            // Catalog rows not named with the prefix belong to other temporary objects and stay.
            if (!row.getTableName().startsWith(NAME_PREFIX))
                continue;
            // The catalog row is deleted before the pages are freed.
            row.deleteRow(false);
            tableAccess access = new tableAccess(row.getControlPageId());
            try
            {
                access.dropTable();
            }
            finally
            {
                // Resources are released even when the drop throws; the exception still ends the
                // loop.
                access.releaseResources();
            }
        }
    }

    public tableAccess getTableAccess()
    {
        return access;
    }

    public int getControlPageId()
    {
        return controlPageId;
    }

    // Id of the table definition; -1 without one.
    public int getTableId()
    {
        // Both the referenced table and its definition must be there.
        if (access.getRefTable() != null && access.getRefTable().getTableDef() != null)
            return access.getRefTable().getTableId();
        return -1;
    }

    public int getCommitBehavior()
    {
        if (access.getRefTable() == null || access.getRefTable().getTableDef() == null)
            return 0;
        return access.getRefTable().getTableDef().getCommitBehavior();
    }

    public boolean isDropped()
    {
        return controlPageId == -1;
    }

    public boolean lockTable(transxnBase transaction, byte lockType) throws dbexcpException
    {
        return access.getTableLock(lockType, transaction);
    }

    // Free the pages of the table and its catalog row; a second drop does nothing.
    public void dropTable(transxnBase transaction) throws dbexcpException
    {
        if (controlPageId == -1)
            return;
        transaction.setTopAction();
        try
        {
            if (!cacheManager.getCacheManager().isReadOnlyMedia())
            {
                // The row is found by the same name as at creation.
                syscatTempTables row = new syscatTempTables(
                    NAME_PREFIX + Integer.toString(controlPageId), 0);
                row.deleteRow(false);
            }
            access.dropTable();
        }
        finally
        {
            transaction.endTopAction();
        }
        // Set only after the drop succeeds. If the drop throws, the table is not marked dropped,
        // and a later call tries again.
        controlPageId = -1;
    }

    // Give back the lock and pages of the table and leave the session; closing twice does
    // nothing.
    public void close()
    {
        if (closed)
            return;
        // Set before anything is released, so a failure below cannot lead to a second release.
        closed = true;
        // The table lock is given back before the pages.
        access.releaseTableLock();
        try
        {
            access.releaseResources();
        }
        catch (dbexcpException e)
        {
            // the session closes the table anyway
        }
        session currentSession = sessionManager.getSessionManager().getCurrentSession();
        // Without a current session, the table is not removed from any session.
        if (currentSession != null)
            currentSession.closeTempTable(this, logOff);
    }
}
