package com.taldevex.replication;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.table.tableLog;
import com.taldevex.table.tableRow;
import com.taldevex.wal.walLSN;

// One replication unit handed to the dispatcher: a row change or a transaction boundary.
public class replicationRow
{
    private collxnVector tableInfo;
    private tableRow row;
    private tableLog log;
    private walLSN startLSN;
    private walLSN skipLSN;
    private walLSN lsn;
    private byte actionType;
    private int transactionId;
    private bufferRange transactionName;
    private boolean beginInclude;

    /**
     * The references are kept as given, so the row, log and buffers are shared with the caller.
     */
    public replicationRow(collxnVector tableInfo, tableRow row, tableLog log, walLSN startLSN,
        walLSN skipLSN, walLSN lsn, byte actionType, int transactionId,
        bufferRange transactionName, boolean beginInclude)
    {
        this.tableInfo = tableInfo;
        this.row = row;
        this.log = log;
        this.startLSN = startLSN;
        this.skipLSN = skipLSN;
        this.lsn = lsn;
        this.actionType = actionType;
        this.transactionId = transactionId;
        this.transactionName = transactionName;
        this.beginInclude = beginInclude;
    }

    // fields of the commit record: user name, then time stamp
    private collxnVector commitFields = new collxnVector(2);
    /**
     * Null until setAppContext is called.
     */
    private bufferRange appContext;

    // Adds the next field of the commit record (user name, then time stamp).
    public void addCommitField(bufferRange value)
    {
        // The caller's order of calls decides which field is which; the vector grows past two if
        // called more often.
        commitFields.addElement(value);
    }

    // Sets the application context of the transaction.
    public void setAppContext(bufferRange value)
    {
        appContext = value;
    }

    public collxnVector getTableInfo()
    {
        return tableInfo;
    }

    public tableRow getRow()
    {
        return row;
    }

    public byte getActionType()
    {
        return actionType;
    }

    public walLSN getStartLSN()
    {
        return startLSN;
    }

    public walLSN getSkipLSN()
    {
        return skipLSN;
    }

    public int getTransactionId()
    {
        return transactionId;
    }
}
