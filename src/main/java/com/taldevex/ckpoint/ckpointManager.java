package com.taldevex.ckpoint;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheDirtyObject;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

/**
 * Takes checkpoints of a database.
 *
 * A checkpoint writes all log records and dirty pages, then a checkpoint record (class
 * CHECKPOINT_LOG_CLASS, log type WAL_CHECKPOINT, record type WAL_LOG_TYPE_CHECKPOINT) whose
 * data is, big-endian:
 *   redo LSN (int file number, int offset): recovery redoes from there on
 *   int count of unfinished transactions, then for each:
 *     int transaction id, first LSN (2 ints), last LSN (2 ints)
 * The record's LSN goes to the ctl file once the record is on disk, and log files that hold
 * nothing before the redo LSN or an unfinished transaction's first record are deleted.
 */
public class ckpointManager implements walConstants
{
    private database db;

    // redo LSN of the last checkpoint taken or read, null until known
    private walLSN lastRedoLSN;

    public ckpointManager(database db)
    {
        this.db = db;
    }

    /**
     * The checkpoint manager of the current session's database.
     */
    public static ckpointManager getCheckPointManager()
    {
        return sessionManager.getCurrentDatabase().getCheckPointManager();
    }

    /**
     * Takes a checkpoint; a database on read-only media has nothing to write.
     * @param shutdown true when the database is being closed
     */
    public synchronized void checkPoint(boolean shutdown) throws dbexcpException
    {
        if (db.isReadOnlyMedia())
        {
            return;
        }

        walManager walMgr = db.getWalManager();

        // every change logged before this LSN is on disk once the pages are written
        walLSN redoLSN = walMgr.getNextLSN();

        // writes all log records first, then the dirty pages
        db.writeAllBuffers();
        db.syncDataPages();

        // a page that stayed dirty may hold older changes: keep the earlier redo point
        if (hasDirtyPages())
        {
            redoLSN = getLastRedoLSN(walMgr);
        }

        walLogRecord ckptRec = new walLogRecord();
        ckptRec.setClassType(CHECKPOINT_LOG_CLASS);

        // Log files are kept from this LSN on. It starts at the redo LSN and drops to the first
        // LSN of any unfinished transaction that began earlier.
        walLSN keepLSN = redoLSN;

        // the table of unfinished transactions is taken and logged with no record in between
        synchronized (walMgr.getTransactionLock(0))
        {
            collxnIntToObjHashtable active = walMgr.getActiveTransactions();

            // The buffer has 12 header bytes (8 for the redo LSN, 4 for the count) plus 20 per
            // transaction (4 for the id, 8 per LSN). Three transactions take 72 bytes. The size is
            // read under the lock, so it matches the entries written.
            byte[] data = new byte[12 + active.size() * 20];
            int pos = putLSN(data, 0, redoLSN);
            pos = putInt(data, pos, active.size());

            collxnIntToObjHashtableEnum e = active.keys();
            while (e.hasMoreElements())
            {
                int txnId = e.nextElement();
                // entry[0] is the transaction's first LSN, entry[1] its last.
                walLSN[] entry = (walLSN[])active.get(txnId);
                pos = putInt(data, pos, txnId);
                pos = putLSN(data, pos, entry[0]);
                pos = putLSN(data, pos, entry[1]);

                if (entry[0].compareTo(keepLSN) < 0)
                {
                    keepLSN = entry[0];
                }
            }

            ckptRec.setBufferRange(new bufferRange(data));
            ckptRec.writeLog(WAL_CHECKPOINT, WAL_LOG_TYPE_CHECKPOINT, 0);
        }

        // the ctl file may name the record only once it is on disk
        walMgr.writeAllLogRecords(true);
        walLSN onDisk = walMgr.getLastLSNOnDisk();
        // If the record is not on disk, the ctl file keeps the previous checkpoint, lastRedoLSN is
        // not advanced and no log file is deleted.
        if (onDisk == null || onDisk.compareTo(ckptRec.getLSN()) < 0)
        {
            return;
        }
        db.getCtlManager().putCheckpointLSN(ckptRec.getLSN());
        lastRedoLSN = redoLSN;

        // files before the one holding keepLSN are no longer needed, nor those a roll-forward
        // still needs
        int rfLogFile = db.getBackupManager().getRollForwardLogFile();
        // 0 means no roll-forward is holding files. Otherwise an earlier roll-forward file moves
        // the keep point to its start: keep LSN in file 7 with roll-forward file 5 keeps from (5,
        // 0).
        if (rfLogFile != 0 && rfLogFile < keepLSN.getFileNumber())
        {
            keepLSN = new walLSN(rfLogFile, 0);
        }
        // Nothing is deleted when the first file number is 0, when keepLSN already lies in the
        // first file, or when it points past the current file.
        if (walMgr.getFirstLogFileNumber() != 0
            && keepLSN.getFileNumber() > walMgr.getFirstLogFileNumber()
            && keepLSN.getFileNumber() <= walMgr.getCurrentLogFileNumber())
        {
            walMgr.flushLogFilesUntil(keepLSN);
        }
    }

    /**
     * The redo LSN written in a checkpoint record.
     */
    public static walLSN getRedoLSN(walLogRecord ckptRec)
    {
        bufferRange data = ckptRec.getBufferRange();
        // The redo LSN is the first 8 bytes of the record data.
        return getLSN(data.getDataBlock(), data.getOffset());
    }

    /**
     * The unfinished transactions written in a checkpoint record: transaction id to a
     * two-element walLSN array, first and last LSN.
     */
    public static collxnIntToObjHashtable getTransactions(walLogRecord ckptRec)
    {
        bufferRange data = ckptRec.getBufferRange();
        byte[] b = data.getDataBlock();
        // Skips the 8-byte redo LSN to reach the transaction count.
        int pos = data.getOffset() + 8;
        int count = getInt(b, pos);
        pos += 4;

        collxnIntToObjHashtable transactions = new collxnIntToObjHashtable();
        for (int i = 0; i < count; i++)
        {
            int txnId = getInt(b, pos);
            walLSN first = getLSN(b, pos + 4);
            walLSN last = getLSN(b, pos + 12);
            transactions.put(txnId, new walLSN[] { first, last });
            pos += 20;
        }
        return transactions;
    }

    // true if a page of this database is still dirty
    private boolean hasDirtyPages() throws dbexcpException
    {
        int dbid = db.getDbid();
        collxnIEnumerator e = db.getDirtyPageList();
        while (e.hasMoreElements())
        {
            cacheCorePage page = ((cacheDirtyObject)e.nextElement()).getPage();
            // The dirty list may hold pages of other databases; only this database's pages that
            // are still marked dirty count.
            if (page.getDbid() == dbid && page.isMarkedDirty())
            {
                return true;
            }
        }
        return false;
    }

    // redo LSN of the last checkpoint, or the start of the oldest log file
    private walLSN getLastRedoLSN(walManager walMgr) throws dbexcpException
    {
        // Read once from the ctl file, then cached. An LSN that no longer names a checkpoint
        // record is ignored.
        if (lastRedoLSN == null)
        {
            walLSN ckptLSN = db.getCtlManager().getCheckpointLSN();
            if (ckptLSN != null)
            {
                walLogRecord ckptRec = walMgr.getLogRec(ckptLSN);
                if (ckptRec != null && ckptRec.getClassType() == CHECKPOINT_LOG_CLASS)
                {
                    lastRedoLSN = getRedoLSN(ckptRec);
                }
            }
        }
        if (lastRedoLSN == null)
        {
            // With no checkpoint known, redo starts at the beginning of the oldest log file.
            return new walLSN(walMgr.getFirstLogFileNumber(), 0);
        }
        return lastRedoLSN;
    }

    private static int putLSN(byte[] b, int pos, walLSN lsn)
    {
        pos = putInt(b, pos, lsn.getFileNumber());
        return putInt(b, pos, lsn.getBytesOffset());
    }

    /**
     * Big-endian: 0x01020304 is written as bytes 01 02 03 04. Returns the position just after.
     */
    private static int putInt(byte[] b, int pos, int value)
    {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
        return pos + 4;
    }

    private static walLSN getLSN(byte[] b, int pos)
    {
        return new walLSN(getInt(b, pos), getInt(b, pos + 4));
    }

    private static int getInt(byte[] b, int pos)
    {
        // The & 0xff masks stop a byte above 0x7f from sign-extending over the higher bits.
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16)
            | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }
}
