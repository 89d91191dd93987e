package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

// Session values without operands: CURRENT_USER (49), CURRENT_DATABASE (243), CURRENT_PATH (46, the schemas of the path separated by commas), CURRENT_SCHEMA (244) and CURRENT_SESSION (245, the session id), as VARCHAR.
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
            default:
                break;
        }
        StringBuffer path = new StringBuffer();
        collxnIEnumerator schemas = current.getCurrentPath().elements();
        while (schemas.hasMoreElements())
        {
            if (path.length() > 0)
            {
                path.append(',');
            }
            path.append(schemas.nextElement());
        }
        return text(path.toString());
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
