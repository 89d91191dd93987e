package com.taldevex.strxn;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

// START TRANSACTION command.
public class strxnCommand extends commandDDL
{
    // isolation level of the transaction (the session's levels: 1 serializable, 2 repeatable
    // read, 3 read uncommitted, 4 read committed) and access mode (1 read only, 2 read write);
    // -1 takes the session's
    private int isolation = -1;
    private int accessMode = -1;

    public void setIsolation(int isolation)
    {
        this.isolation = isolation;
    }

    public void setAccessMode(int accessMode)
    {
        this.accessMode = accessMode;
    }

    // Starts a transaction with the isolation level and access mode given, the session's
    // otherwise, which stay as they were. The transaction begun for this statement ends first;
    // one begun before is still active (error 25402).
    public void execute() throws dbexcpException
    {
        session session = sessionManager.getCurrentSession();
        // Runs before the null check, so only a transaction begun by an earlier statement is left
        // to raise 25402.
        endStatementTransaction();
        if (session.getCurrentTransaction() != null)
        {
            throw new dbexcpException(25402, new Object[] {"Cannot start a transaction"});
        }
        // The session's own modes are saved before setModes changes them, so the requested modes
        // apply only while startTransaction runs.
        Object sessionIsolation = session.getProperty(4);
        Object sessionAccessMode = session.getProperty(3);
        try
        {
            setModes(session, isolation, accessMode);
            transxnManager.getTxnManager().startTransaction();
        }
        finally
        {
            // Runs even when setModes or startTransaction throws, putting back the values under
            // the same property ids 4 and 3 they were read from.
            session.addProperty(4, sessionIsolation);
            session.addProperty(3, sessionAccessMode);
        }
    }

    // Gives the session the isolation level and access mode (-1 leaves one as it is).
    public static void setModes(session session, int isolation, int accessMode)
        throws dbexcpException
    {
        if (isolation != -1)
        {
            session.setIsolation(isolation);
        }
        if (accessMode != -1)
        {
            // Any access mode other than 1 makes the session read write, 2 included.
            session.setReadOnly(accessMode == 1);
        }
    }

    // Ends the current transaction when it was begun for the statement running (no statement
    // start was marked in it).
    public static void endStatementTransaction() throws dbexcpException
    {
        transxnBase txn = sessionManager.getCurrentSession().getCurrentTransaction();
        // A null statement begin LSN marks a transaction begun for this statement; one with a
        // statement start marked is left active.
        if (txn != null && txn.getStmtBeginLSN() == null)
        {
            txn.commit();
        }
    }

    public int getCommandId()
    {
        // Command id 17 identifies START TRANSACTION to callers.
        return 17;
    }
}
