package com.taldevex.lock;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

// Lock manager of a database: table, row and page locks held by transactions.
public class lockManager
{
    public static lockManager getLockManager()
    {
        return sessionManager.getCurrentDatabase().getLockManager();
    }

    public int getTableLock(transxnBase txn, lockKey key, byte mode, boolean wait,
        boolean instant) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRowLock(transxnBase txn, lockKey key, byte mode, boolean wait,
        boolean instant) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseLock(transxnBase txn, lockKey key, byte mode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void downGradeLock(transxnBase txn, lockKey key, byte mode, byte newMode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isKeyLocked(transxnBase txn, lockKey key) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRowLocked(lockKey key) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getTableLockMode(transxnBase txn, int tableId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean checkHoldingHigherTableLock(byte mode, byte heldMode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putPageLock(lockKey key, int pageId, transxnBase txn) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String toString()
    {
        throw new UnsupportedOperationException("gap");
    }
}
