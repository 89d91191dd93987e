package com.taldevex.recovery;

import com.taldevex.btree.btreeLog;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.replication.replicationLog;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.table.tableLog;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnLog;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnXid;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

/**
 * Restart recovery of a database and rollback to an LSN.
 *
 * Recovery reads the last checkpoint record named by the ctl file, redoes every record from
 * the checkpoint's redo LSN to the end of the log (the records' redo methods skip changes
 * their page already holds) while following which transactions end, then rolls back the
 * transactions left unfinished: their records are undone newest first through the records'
 * undo methods, which write compensation records, and each gets a rollback record.
 */
public class recoveryManager implements walConstants
{
    // header pages left empty by undo during recovery: page id to control page id (Integer)
    private collxnIntToObjHashtable emptyPages = new collxnIntToObjHashtable();

    public static recoveryManager getRecoveryManager()
    {
        return sessionManager.getCurrentDatabase().getRecoveryManager();
    }

    public void recovery() throws dbexcpException
    {
        database db = sessionManager.getCurrentDatabase();
        walManager walMgr = db.getWalManager();

        // The end of the log as it stands before recovery writes anything.
        walLSN endLSN = walMgr.getNextLSN();
        walLSN firstLSN = new walLSN(walMgr.getFirstLogFileNumber(), 0);

        // the checkpoint to start from, if the ctl file names one that can be read
        walLSN ckptLSN = db.getCtlManager().getCheckpointLSN();
        walLSN startLSN = null;
        // A checkpoint LSN outside the log that is still present is ignored, and redo then starts
        // at the first record.
        if (ckptLSN != null && ckptLSN.compareTo(firstLSN) >= 0 && ckptLSN.compareTo(endLSN) < 0)
        {
            walLogRecord ckptRec = walMgr.getLogRec(ckptLSN);
            if (ckptRec != null && ckptRec.getClassType() == CHECKPOINT_LOG_CLASS)
            {
                startLSN = ckpointManager.getRedoLSN(ckptRec);
            }
            else
            {
                ckptLSN = null;
            }
        }
        else
        {
            ckptLSN = null;
        }
        // A redo LSN older than the first log file falls back to the first record.
        if (startLSN == null || startLSN.compareTo(firstLSN) < 0)
        {
            startLSN = firstLSN;
        }
        startLSN = walMgr.normalizeLSN(startLSN);

        // unfinished transactions: id to first and last LSN (walLSN[2])
        collxnIntToObjHashtable transactions = new collxnIntToObjHashtable();

        // redo pass, following the transactions on the way
        if (walMgr.getFirstLogFileNumber() != 0 && startLSN.compareTo(endLSN) < 0)
        {
            collxnIEnumerator e = walMgr.getForwardEnumeratorFrom(startLSN, true);
            while (e.hasMoreElements())
            {
                walLogRecord logRec = (walLogRecord)e.nextElement();

                if (ckptLSN != null && logRec.getLSN().equals(ckptLSN))
                {
                    // the checkpoint's table holds every transaction unfinished at its LSN
                    transactions = ckpointManager.getTransactions(logRec);
                    // The checkpoint record itself is not redone. Transactions noted before it are
                    // dropped in favour of the checkpoint's table.
                    continue;
                }

                noteRecord(walMgr, transactions, logRec);
                typedRecord(logRec).redo();
            }
            e.releaseResources();

            // the log may have ended early at a torn record
            walMgr.resetDiskLSN();
        }

        // When nothing is unfinished, no undo transaction is started and nothing is committed.
        if (transactions.size() == 0)
        {
            return;
        }

        // undo pass: the unfinished transactions go on from their last record
        collxnIntToObjHashtableEnum ids = transactions.keys();
        collxnVector prepared = new collxnVector();
        while (ids.hasMoreElements())
        {
            int txnId = ids.nextElement();
            walLSN[] entry = (walLSN[])transactions.get(txnId);
            // Each unfinished transaction, prepared or not, is given to the log manager with its
            // first and last LSN before undo reads its chain.
            walMgr.noteTransactionId(txnId);
            walMgr.setTransactionLSNs(txnId, entry[0], entry[1]);
            // an XA branch whose last record is its prepare record is not undone: it waits,
            // prepared, for the transaction manager
            transxnXid xid = transxnLog.getPreparedXid(walMgr.getLogRec(entry[1]));
            if (xid != null)
            {
                transxnManager.getTxnManager().restorePrepared(txnId, xid);
                prepared.addElement(Integer.valueOf(txnId));
            }
        }
        // Prepared transactions are removed after the key enumeration ends, not while it runs.
        for (int i = 0; i < prepared.size(); i++)
        {
            transactions.remove(((Integer)prepared.elementAt(i)).intValue());
        }

        // undo may allocate or free pages, which needs a transaction of its own
        transxnManager.getTxnManager().condStartTransaction();

        undoTransactions(walMgr, transactions, null, true);

        // The compensation and rollback records reach the log before the commit.
        walMgr.writeAllLogRecords(true);
        new transxnCommit().execute();
    }

    /**
     * Undoes the records of the current transaction written after lsn, newest first; a null
     * or zero lsn undoes all of them. The transaction's own end record is not written here.
     */
    public void rollback(walLSN lsn) throws dbexcpException
    {
        walManager walMgr = walManager.getWalManager();
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        int txnId = txn.getTransactionId();

        walLSN lastLSN = walMgr.getTransactionLastLSN(txnId);
        if (lastLSN == null)
        {
            return;
        }

        // the records to undo are read back from the log
        walMgr.writeAllLogRecords(false);

        collxnIntToObjHashtable transactions = new collxnIntToObjHashtable();
        transactions.put(txnId, new walLSN[] { walMgr.getTransactionFirstLSN(txnId), lastLSN });

        // A zero LSN counts as none, so the whole transaction is undone. No end record is written
        // either way.
        undoTransactions(walMgr, transactions, (lsn == null || lsn.isZero()) ? null : lsn, false);
    }

    /**
     * Notes a header page that undo emptied during recovery, with its table's control page.
     */
    public void addToEmptyPageHashTable(int pageId, int controlPageId) throws dbexcpException
    {
        emptyPages.put(pageId, Integer.valueOf(controlPageId));
    }

    /**
     * The header pages emptied by undo during recovery: page id to control page id (Integer).
     */
    public collxnIntToObjHashtable getEmptyPageHashTable()
    {
        return emptyPages;
    }

    /**
     * Undoes the transactions of the table (id to walLSN[2], first and last LSN), always the
     * newest record of all first. With stopLSN null each transaction is undone completely,
     * and gets a rollback record if writeEnd is set; otherwise undo stops at records at or
     * before stopLSN.
     */
    private void undoTransactions(walManager walMgr, collxnIntToObjHashtable transactions,
        walLSN stopLSN, boolean writeEnd) throws dbexcpException
    {
        // next LSN to undo per transaction
        collxnIntToObjHashtable nextLSNs = new collxnIntToObjHashtable();
        collxnIntToObjHashtableEnum ids = transactions.keys();
        while (ids.hasMoreElements())
        {
            int txnId = ids.nextElement();
            nextLSNs.put(txnId, ((walLSN[])transactions.get(txnId))[1]);
        }

        // Each step undoes the newest record left among all the transactions, so undo runs in
        // reverse log order across them.
        while (nextLSNs.size() > 0)
        {
            // the transaction with the newest record to undo
            int txnId = 0;
            walLSN undoLSN = null;
            ids = nextLSNs.keys();
            while (ids.hasMoreElements())
            {
                int id = ids.nextElement();
                walLSN lsn = (walLSN)nextLSNs.get(id);
                if (undoLSN == null || lsn.compareTo(undoLSN) > 0)
                {
                    txnId = id;
                    undoLSN = lsn;
                }
            }

            walLSN nextLSN = null;
            // At a chain end, or at or before stopLSN, nothing is read and nextLSN stays null,
            // which ends that transaction.
            if (!isChainEnd(undoLSN) && (stopLSN == null || undoLSN.compareTo(stopLSN) > 0))
            {
                walLogRecord logRec = walMgr.getLogRec(undoLSN);
                // A record that cannot be read also ends that transaction's undo.
                if (logRec != null)
                {
                    if (logRec.isCompensationLog())
                    {
                        // already undone: go on before the record it compensated
                        nextLSN = logRec.getUndoNextLSN();
                    }
                    else
                    {
                        if (logRec.isUndoable())
                        {
                            typedRecord(logRec).undo();
                        }
                        // the end of a top action skips back over the top action
                        nextLSN = logRec.getUndoNextLSN() != null ?
                            logRec.getUndoNextLSN() : logRec.getPreviousLSN();
                    }
                }
            }

            // isChainEnd is tested first, so compareTo is never called on a null nextLSN.
            if (isChainEnd(nextLSN) || (stopLSN != null && nextLSN.compareTo(stopLSN) <= 0))
            {
                nextLSNs.remove(txnId);
                // Rollback to an LSN, and rollback() in general, write no end record here.
                if (stopLSN == null && writeEnd)
                {
                    walLogRecord endRec = new walLogRecord();
                    endRec.setClassType(TRANSXN_LOG_CLASS);
                    endRec.writeLog(WAL_END, WAL_LOG_TYPE_ROLLBACK, txnId);
                }
            }
            else
            {
                nextLSNs.put(txnId, nextLSN);
            }
        }
    }

    // follows the transactions through the redo pass
    private static void noteRecord(walManager walMgr, collxnIntToObjHashtable transactions,
        walLogRecord logRec)
    {
        int txnId = logRec.getTransactionId();
        // Records with transaction id 0 belong to no transaction.
        if (txnId == 0)
        {
            return;
        }
        walMgr.noteTransactionId(txnId);

        if (logRec.isCommitRec() || logRec.isRollbackRec())
        {
            // A finished transaction leaves the table. A later record with the same id starts a
            // new entry.
            transactions.remove(txnId);
            return;
        }

        walLSN[] entry = (walLSN[])transactions.get(txnId);
        if (entry == null)
        {
            // For the first record seen, its LSN is both the first and the last.
            transactions.put(txnId, new walLSN[] { logRec.getLSN(), logRec.getLSN() });
        }
        else
        {
            entry[1] = logRec.getLSN();
        }
    }

    // the record as an object of its log class, which redoes and undoes it
    private static walLogRecord typedRecord(walLogRecord logRec) throws dbexcpException
    {
        switch (logRec.getClassType())
        {
            case TABLE_LOG_CLASS:
                return new tableLog(logRec);
            case BTREE_LOG_CLASS:
                return new btreeLog(logRec);
            case SPACE_LOG_CLASS:
                return new spmgrLog(logRec);
            case TRANSXN_LOG_CLASS:
                return new transxnLog(logRec);
            case REPLICATION_LOG_CLASS:
                return new replicationLog(logRec);
            default:
                // Records of other classes are redone and undone through the plain record.
                return logRec;
        }
    }

    // a null, zero or invalid LSN ends a transaction's chain
    private static boolean isChainEnd(walLSN lsn)
    {
        // A file number of 0 or less counts as no record.
        return lsn == null || lsn.isZero() || lsn.getFileNumber() <= 0;
    }
}
