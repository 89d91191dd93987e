package com.taldevex.wal;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.transxn.transxnBase;

// A write-ahead log record: header (type, class, transaction, page, LSNs) and data range.
public class walLogRecord
{
    private walLSN lsn;
    private byte classType;
    private bufferRange bufferRange;

    public walLogRecord()
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLogRecord(walLogFile logFile, walLSN lsn) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void duplicate(walLogRecord record) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN getLSN()
    {
        return lsn;
    }

    public void setLSN(walLSN lsn)
    {
        this.lsn = lsn;
    }

    public byte getClassType()
    {
        return classType;
    }

    public void setClassType(byte classType)
    {
        this.classType = classType;
    }

    public bufferRange getBufferRange()
    {
        return bufferRange;
    }

    public void setBufferRange(bufferRange range)
    {
        this.bufferRange = range;
    }

    public int getLength()
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN getPreviousLSN()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getTransactionId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getLogType()
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getRecType()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageType()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCommitRec()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRollbackRec()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCompensationLog()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReplicationLog()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRedoOrReplicationLog()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRedoOrCompensationOrReplicationLog()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isTableLogType()
    {
        throw new UnsupportedOperationException("gap");
    }

    public dpageDataPage getdPage(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean verifyRedo() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void redo() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeToDisk(walLogFile logFile) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeLog(byte logType, byte recType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeLog(byte logType, byte recType, cacheCorePage page, transxnBase txn)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeRedoLog(cacheCorePage page, byte recType, transxnBase txn)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeRedoUndoLog(cacheCorePage page, byte recType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeRedoUndoLog(cacheCorePage page, byte recType, transxnBase txn)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeClrLog(cacheCorePage page, byte recType, walLogRecord undoneLog)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeClrLog(cacheCorePage page, byte recType, walLogRecord undoneLog,
        transxnBase txn) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeRedoUndoUnisyncLog(cacheCorePage page, byte recType, transxnBase txn)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeClrUnisyncLog(cacheCorePage page, byte recType, walLogRecord undoneLog)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
