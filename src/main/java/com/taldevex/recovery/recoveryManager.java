package com.taldevex.recovery;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walLSN;

// Restart recovery of a database and rollback to an LSN.
public class recoveryManager
{
    public static recoveryManager getRecoveryManager()
    {
        return sessionManager.getCurrentDatabase().getRecoveryManager();
    }

    public void recovery() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void rollback(walLSN lsn) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addToEmptyPageHashTable(int pageId, int controlPageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
