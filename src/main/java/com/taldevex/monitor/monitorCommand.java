package com.taldevex.monitor;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

// MONITOR CREATESNAPSHOT: adds a row of the monitor figures to PB_PERFORMANCE in the current
// schema, creating the table when it is missing. SNAPSHOT_TIME is in epoch milliseconds; the
// stat writer prunes the rows without a BASELINE_NAME by it.
public class monitorCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        session sess = sessionManager.getCurrentSession();
        if (syscatStatic.getTable(sess.getCurrentSchemaName(), "PB_PERFORMANCE") == null)
        {
            commandDDLJDBC.runSQL(new String[] { "CREATE TABLE PB_PERFORMANCE (SNAPSHOT_TIME BIGINT,"
                + " BASELINE_NAME VARCHAR(128), SESSIONS INTEGER)" }, sess);
        }
        collxnVector values = new collxnVector();
        values.addElement(new Long(System.currentTimeMillis()));
        values.addElement(new Integer(sess.getDatabase().getSessionCount()));
        new commandDDLJDBC().runDynamicSQL(sess,
            "INSERT INTO PB_PERFORMANCE (SNAPSHOT_TIME, SESSIONS) VALUES (?, ?)", values.elements());
        setRowsAffected(1);
    }
}
