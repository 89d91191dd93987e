package com.taldevex.ckpoint;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

// Takes checkpoints of a database.
public class ckpointManager
{
    private database db;

    public ckpointManager(database db)
    {
        this.db = db;
    }

    public static ckpointManager getCheckPointManager()
    {
        return sessionManager.getCurrentDatabase().getCheckPointManager();
    }

    public void checkPoint(boolean shutdown) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
