package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;

// Runs SQL text from inside the engine on behalf of DDL and maintenance work.
public class commandDDLJDBC
{
    public static void runSQL(String[] sql) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void runSQL(String[] sql, session sess) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void runDynamicSQL(session sess, String sql, collxnIEnumerator parameters) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
