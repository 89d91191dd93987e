package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expMarker;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnManager;

// Runs SQL text from inside the engine on behalf of DDL and maintenance work.
//
// Each statement is compiled and executed in the current transaction of the session (started
// when there is none), as a statement of a connection would be; its resources are released
// after it ran. COMMIT and ROLLBACK among the statements end the transaction.
public class commandDDLJDBC
{
    public static void runSQL(String[] sql) throws dbexcpException
    {
        // Statements run in order. The first failure stops the rest; those already run are not
        // undone here.
        for (int i = 0; i < sql.length; i++)
        {
            runCommand(sql[i], null);
        }
    }

    // Runs the statements as the given session.
    public static void runSQL(String[] sql, session sess) throws dbexcpException
    {
        sessionManager manager = sessionManager.getSessionManager();
        session previous = sessionManager.getCurrentSession();
        // Whatever session was current before, even none, is restored in the finally block, also
        // on failure.
        manager.setCurrentSession(sess);
        try
        {
            runSQL(sql);
        }
        finally
        {
            manager.setCurrentSession(previous);
        }
    }

    // Runs one statement as the given session; the parameters give the values of its markers in
    // order (bind parameters, or plain values).
    public void runDynamicSQL(session sess, String sql, collxnIEnumerator parameters) throws dbexcpException
    {
        sessionManager manager = sessionManager.getSessionManager();
        session previous = sessionManager.getCurrentSession();
        manager.setCurrentSession(sess);
        try
        {
            runCommand(sql, parameters);
        }
        finally
        {
            manager.setCurrentSession(previous);
        }
    }

    private static void runCommand(String sql, collxnIEnumerator parameters) throws dbexcpException
    {
        // A transaction is started only when the session has none, so the statements share the
        // current one.
        transxnManager.getTxnManager().condStartTransaction();
        // Compiled outside the try: if compiling fails, there is no command to release.
        commandInterface command = new compileMain(sql).compile();
        try
        {
            collxnVector markers = command.getMarkerList();
            if (parameters != null && markers != null)
            {
                // Surplus parameters are ignored. With 3 markers and 2 parameters, the third
                // marker keeps whatever value it had.
                for (int i = 0; i < markers.size() && parameters.hasMoreElements(); i++)
                {
                    Object value = parameters.nextElement();
                    expMarker marker = (expMarker) markers.elementAt(i);
                    // An apiBindParameter is bound through the marker; any other object becomes
                    // the marker's value as it is.
                    if (value instanceof apiBindParameter)
                    {
                        marker.bind((apiBindParameter) value);
                    }
                    else
                    {
                        marker.setBindValue(value);
                    }
                }
            }
            command.execute();
        }
        finally
        {
            // Runs even when execute throws.
            command.releaseResources();
        }
    }
}
