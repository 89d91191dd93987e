package com.taldevex.monitor;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

// MONITOR CREATESNAPSHOT: adds a row of the monitor figures to PB_PERFORMANCE as the name is
// found along the session's path (the stat writer's session has the system schema), creating the
// table in the current schema when it is missing. SNAPSHOT_TIME is in epoch milliseconds; the
// stat writer prunes the rows without a BASELINE_NAME by it.
public class monitorCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        session sess = sessionManager.getCurrentSession();
        // When no schema on the path has the table it is created. The INSERT then finds it by the
        // same unqualified name.
        if (!onPath(sess))
        {
            commandDDLJDBC.runSQL(new String[] { "CREATE TABLE PB_PERFORMANCE (SNAPSHOT_TIME BIGINT,"
                + " BASELINE_NAME VARCHAR(128), SESSIONS INTEGER)" }, sess);
        }
        collxnVector values = new collxnVector();
        // Values follow the INSERT's parameter order: SNAPSHOT_TIME, then SESSIONS. BASELINE_NAME
        // stays null, so the stat writer can prune these rows.
        values.addElement(new Long(System.currentTimeMillis()));
        values.addElement(new Integer(sess.getDatabase().getSessionCount()));
        new commandDDLJDBC().runDynamicSQL(sess,
            "INSERT INTO PB_PERFORMANCE (SNAPSHOT_TIME, SESSIONS) VALUES (?, ?)", values.elements());
        // A snapshot always adds exactly one row.
        setRowsAffected(1);
    }

    // True when a schema of the session's path holds PB_PERFORMANCE.
    private static boolean onPath(session sess) throws dbexcpException
    {
        collxnVector path = sess.getCurrentPath();
        for (int i = 0; i < path.size(); i++)
        {
            if (syscatStatic.getTable((String) path.elementAt(i), "PB_PERFORMANCE") != null)
            {
                return true;
            }
        }
        return false;
    }
}
