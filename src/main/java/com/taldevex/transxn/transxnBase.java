package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

// A transaction: isolation, top actions, deferred page frees, constraint mode and counters.
public class transxnBase
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSession(session session)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getTransactionId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getTRNState()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getIsolationLevel()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReadOnly()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isDirtyRead()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSerializable()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRepeatableReadOrHigher()
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object getXABase()
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN getMinimumLSN(walLSN lsn)
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN setStmtBeginLSN() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getGrantedTableLockMode(int tableId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN getTopActionLSN()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTopAction() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void endTopAction() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void endTopAction(walLogRecord log, cacheCorePage page, byte recType,
        bufferRange data) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getDeferPageId(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDeferPageId(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addFlushPage(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addFlushLobPage(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addToLobPageFreeList(syscatIntSpaceRel spaceRel) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTransactionName(bufferRange name) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setConstraintMode(int constraintType, int mode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearDeferredConstraint() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setAlterFlag(boolean alter)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void incrementUpdateCount(int rowCount)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void incrementTriggerRecursionCount() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void decrementTriggerRecursionCount()
    {
        throw new UnsupportedOperationException("gap");
    }
}
