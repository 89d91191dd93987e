package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLSN;

// Session values without operands: CURRENT_USER (49), CURRENT_DATABASE (243), CURRENT_PATH (46, the schemas of the path separated by commas), CURRENT_SCHEMA (244) and CURRENT_SESSION (245, the session id), as VARCHAR.
// CURRENT_LSN (264) is one too: where the transaction started in the log, as file:offset.
public class expCurrentSessionValue extends expSQLFunction
{
    // The function id the function was written with (one class serves two names).
    private int functionID;

    public expCurrentSessionValue(int functionID)
    {
        this.functionID = functionID;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        // The session is looked up on every evaluation, so the value follows whichever session is
        // current.
        session current = sessionManager.getCurrentSession();
        switch (functionID)
        {
            case 49:
                return text(current.getUserName());
            case 243:
                return text(sessionManager.getCurrentDatabase().getDatabaseName());
            case 244:
                return text(current.getCurrentSchemaName());
            case 245:
                return text(Integer.toString(current.getSessionId()));
            case 264:
                return text(currentLSN(current).toString());
            // Every id without a case of its own, CURRENT_PATH among them, returns the path.
            default:
                break;
        }
        StringBuffer path = new StringBuffer();
        collxnIEnumerator schemas = current.getCurrentPath().elements();
        while (schemas.hasMoreElements())
        {
            // Commas go only between schemas: two schemas a and b give "a,b", and an empty path
            // gives an empty string.
            if (path.length() > 0)
            {
                path.append(',');
            }
            path.append(schemas.nextElement());
        }
        return text(path.toString());
    }

    // The LSN where the current transaction started: its first log record, or the next LSN of
    // the log while it has written none.
    private static walLSN currentLSN(session current)
    {
        transxnBase transaction = current.getCurrentTransaction();
        walLSN first = (transaction == null) ? null : transaction.getFirstLSN();
        // No transaction, or a first LSN of zero, means nothing has been logged yet, so the log's
        // next LSN is used.
        if (first == null || first.isZero())
        {
            first = sessionManager.getCurrentDatabase().getWalManager().getNextLSN();
        }
        return first;
    }

    public int getFunctionID()
    {
        return functionID;
    }

    // No operands; answered without the function id, which is not set yet when the operand
    // array is made.
    public int getNumberOfOperands()
    {
        return 0;
    }
}
