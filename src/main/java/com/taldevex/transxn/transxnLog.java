package com.taldevex.transxn;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

// Log record of the transaction manager (begin, commit, rollback) and its commit fields.
//
// Records written here (class 6):
//   commit:          log type WAL_END (5),  record type WAL_LOG_TYPE_COMMIT (7)
//   rollback:        log type WAL_END (5),  record type WAL_LOG_TYPE_ROLLBACK (8)
//   prepare:         log type WAL_REDO (1), record type WAL_LOG_TYPE_PREPARE (30), the xid
//   end of a top action: log type WAL_CLR (4), record type WAL_LOG_TYPE_ENDTOPACTION (5), no data
// The data of a commit record is a list of fields, each a field code byte followed by the field
// bytes with a variable short length (bufferOutputStream.putBufferWithLength).
public class transxnLog extends walLogRecord
{
    // commit field codes
    static final byte FIELD_USER_NAME = 1;
    static final byte FIELD_TIME_STAMP = 2;
    static final byte FIELD_APP_CONTEXT = 3;
    static final byte FIELD_TRANSACTION_NAME = 4;

    public transxnLog()
    {
        super();
        // The class type lets getPreparedXid tell these records from others.
        setClassType(TRANSXN_LOG_CLASS);
    }

    public transxnLog(walLogRecord rec) throws dbexcpException
    {
        super();
        setClassType(TRANSXN_LOG_CLASS);
        duplicate(rec);
    }

    /**
     * Writes the commit record of the transaction, with the user name, time stamp, application
     * context and transaction name, and returns its LSN.
     */
    walLSN writeCommitLog(transxnBase txn) throws dbexcpException
    {
        bufferRange userName = null;
        bufferRange appContext = null;
        session sess = txn.getSession();
        if (sess != null)
        {
            if (sess.getUserName() != null)
                userName = new bufferRange(sess.getUserName());
            if (sess.getAppContext() != null)
                appContext = new bufferRange(sess.getAppContext());
        }
        // The text form of java.sql.Timestamp; unlike the other fields, it is always present.
        bufferRange timeStamp = new bufferRange(
            new java.sql.Timestamp(System.currentTimeMillis()).toString());
        bufferRange txnName = txn.getTransactionName();

        // Each present field takes 1 code byte, the size of its length prefix and its bytes; a
        // null field takes 0. The buffer is sized exactly, so the putField calls must write the
        // same fields as these terms.
        int size = fieldSize(userName) + fieldSize(timeStamp) + fieldSize(appContext)
            + fieldSize(txnName);
        setBufferRange(new bufferRange(new byte[size]));
        bufferOutputStream out = new bufferOutputStream(getBufferRange());
        putField(out, FIELD_USER_NAME, userName);
        putField(out, FIELD_TIME_STAMP, timeStamp);
        putField(out, FIELD_APP_CONTEXT, appContext);
        putField(out, FIELD_TRANSACTION_NAME, txnName);

        // No page is given because the record belongs to the transaction, not to a page.
        writeLog(WAL_END, WAL_LOG_TYPE_COMMIT, null, txn);
        return getLSN();
    }

    /**
     * Writes the record of a prepared XA branch, holding its xid, and returns its LSN; it stays
     * the branch's last record until the branch is committed or rolled back.
     */
    walLSN writePrepareLog(transxnBase txn, transxnXid xid) throws dbexcpException
    {
        // The xid is stored as a one-element xid array, which getPreparedXid reads back at index
        // 0.
        setBufferRange(new bufferRange(transxnXid.xidArrayToBytes(new Object[] {xid})));
        writeLog(WAL_REDO, WAL_LOG_TYPE_PREPARE, null, txn);
        return getLSN();
    }

    /**
     * The xid of a prepare record, or null for any other record.
     */
    public static transxnXid getPreparedXid(walLogRecord rec) throws dbexcpException
    {
        // Class and record type are checked first, so any other record gives null instead of being
        // read as an xid.
        if (rec == null || rec.getClassType() != TRANSXN_LOG_CLASS
            || rec.getRecType() != WAL_LOG_TYPE_PREPARE)
            return null;
        return transxnXid.bytesToXidArray(rec.getBufferRange().getBytes())[0];
    }

    /**
     * Writes the record ending a rolled back transaction.
     */
    void writeRollbackLog(transxnBase txn) throws dbexcpException
    {
        // An empty but non-null buffer, since the record carries no data.
        setBufferRange(new bufferRange(new byte[0]));
        writeLog(WAL_END, WAL_LOG_TYPE_ROLLBACK, null, txn);
    }

    /**
     * Writes the compensation record ending a top action; its previous LSN is the last LSN of
     * the transaction, which the caller has set back to the start of the top action.
     */
    void writeEndTopActionLog(transxnBase txn) throws dbexcpException
    {
        setBufferRange(new bufferRange(new byte[0]));
        writeLog(WAL_CLR, WAL_LOG_TYPE_ENDTOPACTION, null, txn);
    }

    /**
     * Records of this class change no page: commit and rollback records end a chain and the
     * record ending a top action only redirects undo, so there is nothing to undo.
     */
    public void undo() throws dbexcpException
    {
    }

    /**
     * Reads the fields of a commit record into a table keyed by field code; empty for other
     * records.
     */
    public collxnIntToObjHashtable readAllCommitFields() throws dbexcpException
    {
        collxnIntToObjHashtable fields = new collxnIntToObjHashtable();
        if (getRecType() != WAL_LOG_TYPE_COMMIT || getBufferRange() == null)
            return fields;
        bufferInputStream in = new bufferInputStream(getBufferRange());
        // Reads until the buffer is used up. A code seen twice keeps the later value, and unknown
        // codes are kept too.
        while (in.getRemaining() > 0)
        {
            byte code = in.getByte();
            fields.put(code, in.getBufferWithLength());
        }
        return fields;
    }

    public bufferRange getUserName(collxnIntToObjHashtable fields) throws dbexcpException
    {
        return (bufferRange) fields.get(FIELD_USER_NAME);
    }

    public bufferRange getTimeStamp(collxnIntToObjHashtable fields) throws dbexcpException
    {
        return (bufferRange) fields.get(FIELD_TIME_STAMP);
    }

    public bufferRange getAppContext(collxnIntToObjHashtable fields) throws dbexcpException
    {
        return (bufferRange) fields.get(FIELD_APP_CONTEXT);
    }

    /**
     * The transaction name of a commit record, or null if the transaction had none.
     */
    public bufferRange getTransactionName() throws dbexcpException
    {
        // Parses the whole record on each call; to read several fields, call readAllCommitFields
        // once and use the getters that take the table.
        return (bufferRange) readAllCommitFields().get(FIELD_TRANSACTION_NAME);
    }

    private static int fieldSize(bufferRange value)
    {
        if (value == null)
            return 0;
        return 1 + bufferRange.sizeofVariableShort(value.getLength()) + value.getLength();
    }

    private static void putField(bufferOutputStream out, byte code, bufferRange value)
        throws dbexcpException
    {
        // Null fields are skipped, matching the zero size that fieldSize gives them.
        if (value == null)
            return;
        out.putByte(code);
        out.putBufferWithLength(value);
    }
}
