package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

// Log record of the transaction manager (begin, commit, rollback) and its commit fields.
public class transxnLog extends walLogRecord
{
    public transxnLog(walLogRecord rec) throws dbexcpException
    {
        super();
        // TRANSXN_LOG_CLASS
        setClassType((byte) 6);
        duplicate(rec);
    }

    public collxnIntToObjHashtable readAllCommitFields() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getUserName(collxnIntToObjHashtable fields) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getTimeStamp(collxnIntToObjHashtable fields) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getAppContext(collxnIntToObjHashtable fields) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getTransactionName() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
