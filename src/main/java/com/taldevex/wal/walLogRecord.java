package com.taldevex.wal;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.crypto.cryptoBlockCipher;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.database.database;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * A write-ahead log record: header (type, class, transaction, page, LSNs) and data range.
 *
 * Layout on disk, big-endian, HEADER_SIZE bytes of header followed by the data range:
 *   0  int  total length of the record, header included
 *   4  int  CRC32 of bytes 0-3 and 8 to the end
 *   8  int  file number of the record's own LSN
 *  12  int  byte offset of the record's own LSN
 *  16  byte class type (walConstants *_LOG_CLASS)
 *  17  byte log type (walConstants WAL_REDO ... WAL_CLR_UNISYNC)
 *  18  byte record type (walConstants WAL_LOG_TYPE_*)
 *  19  byte internal type of the logged page, 0 without a page
 *  20  int  transaction id, 0 outside a transaction
 *  24  int  id of the logged page, 0 without a page
 *  28  LSN  previous record of the same transaction (0:0 for its first record)
 *  36  LSN  undo-next LSN: where undo goes on after this record (-1:-1 when not set)
 * In an encrypted database the data range is encrypted (see crypt); the header is not.
 *
 * Transaction chains: every record written for a transaction takes the transaction's last LSN,
 * kept by the wal manager, as its previous LSN. A commit or rollback record (class
 * TRANSXN_LOG_CLASS, record type WAL_LOG_TYPE_COMMIT or WAL_LOG_TYPE_ROLLBACK) ends the chain.
 * A compensation record's undo-next LSN is the previous LSN of the record it undid; any other
 * record with an undo-next LSN (the end of a top action) makes undo skip back to that LSN after
 * undoing it.
 */
public class walLogRecord implements walConstants
{
    // size of the fixed header in front of the data range
    public static final int HEADER_SIZE = 44;

    // a record longer than this is taken for garbage when read
    private static final int MAX_RECORD_LENGTH = 64 * 1024 * 1024;

    private walLSN lsn;
    private byte classType;
    private bufferRange bufferRange;

    private byte logType;
    private byte recType;
    private byte pageType;
    private int transactionId;
    private int pageId;
    private walLSN previousLSN;
    private walLSN undoNextLSN;

    // true once setUndoNextLSN gave the next record written its undo-next LSN
    private boolean undoNextSet;

    // manager of a record queued for writing, which knows the log cipher
    private walManager manager;

    public walLogRecord()
    {
        // A new record is of the base class until setClassType changes it.
        classType = BASE_LOG_CLASS;
    }

    /**
     * Reads the record at lsn from the log file; error 60001 if no whole, valid record is there.
     */
    public walLogRecord(walLogFile logFile, walLSN lsn) throws dbexcpException
    {
        // A missing log file is error 60000; a bad record in an existing file is 60001.
        if (logFile == null)
        {
            throw new dbexcpException(60000, "no log file for " + lsn);
        }

        byte[] image;
        try
        {
            // Positioning and both reads are done under the file's lock, so they are not
            // interleaved with other reads of the same file.
            synchronized (logFile)
            {
                long fileLength = logFile.length();
                long offset = lsn.getBytesOffset();

                // The whole header must lie within the file before it is read.
                if (offset < 0 || offset + HEADER_SIZE > fileLength)
                {
                    throw new dbexcpException(60001);
                }

                byte[] header = new byte[HEADER_SIZE];
                logFile.positionTo(lsn);
                logFile.readFully(header);

                int length = getInt(header, 0);
                // A length below the header size, above 64 MiB (67,108,864 bytes), or running past
                // the end of the file marks garbage.
                if (length < HEADER_SIZE || length > MAX_RECORD_LENGTH
                    || offset + length > fileLength)
                {
                    throw new dbexcpException(60001);
                }

                image = new byte[length];
                // The header already read is reused; only the data range is read.
                System.arraycopy(header, 0, image, 0, HEADER_SIZE);
                logFile.readFully(image, HEADER_SIZE, length - HEADER_SIZE);
            }
        }
        catch (IOException e)
        {
            // An I/O error is reported like an invalid record.
            throw new dbexcpException(60001);
        }

        // a torn or stale record fails the checksum or names another position
        if (getInt(image, 4) != checksum(image)
            || getInt(image, 8) != lsn.getFileNumber()
            || getInt(image, 12) != lsn.getBytesOffset())
        {
            throw new dbexcpException(60001);
        }

        // the data of an encrypted database's records is decrypted with the current database's
        // log cipher
        database db = sessionManager.getCurrentDatabase();
        cryptoBlockCipher cipher =
            db == null ? null : db.getWalManager().getLogCipher(lsn.getFileNumber());
        // Decryption comes after the checksum test, because toBytes computes the checksum over the
        // encrypted image.
        if (cipher != null)
        {
            crypt(cipher, image, lsn);
        }

        // The record keeps its own LSN object, not the caller's.
        this.lsn = new walLSN(lsn.getFileNumber(), lsn.getBytesOffset());
        classType = image[16];
        logType = image[17];
        recType = image[18];
        pageType = image[19];
        transactionId = getInt(image, 20);
        pageId = getInt(image, 24);
        previousLSN = new walLSN(getInt(image, 28), getInt(image, 32));
        undoNextLSN = new walLSN(getInt(image, 36), getInt(image, 40));
        // -1:-1 on disk reads back as null, the way toBytes writes a null undo-next LSN.
        if (undoNextLSN.equals(walLSN.m_InvalidLSN))
        {
            undoNextLSN = null;
        }
        // The data range is a view over the image, not a copy.
        bufferRange = new bufferRange(image, HEADER_SIZE, image.length - HEADER_SIZE);
    }

    /**
     * Takes over the header and the data range of record (the range is shared, not copied).
     */
    public void duplicate(walLogRecord record) throws dbexcpException
    {
        lsn = record.lsn;
        classType = record.classType;
        bufferRange = record.bufferRange;
        logType = record.logType;
        recType = record.recType;
        pageType = record.pageType;
        transactionId = record.transactionId;
        pageId = record.pageId;
        previousLSN = record.previousLSN;
        undoNextLSN = record.undoNextLSN;
        // A pending undo-next LSN and the manager are not taken over; write sets the manager on
        // the queued copy afterwards.
        undoNextSet = false;
        manager = null;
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

    /**
     * Length of the record in the log: header plus data range.
     */
    public int getLength()
    {
        // 100 bytes of data make a 144-byte record.
        return HEADER_SIZE + getDataLength();
    }

    public walLSN getPreviousLSN()
    {
        return previousLSN;
    }

    /**
     * Where undo continues after this record, or null; see the class comment.
     */
    public walLSN getUndoNextLSN()
    {
        return undoNextLSN;
    }

    /**
     * Sets the undo-next LSN of the next record written from this object (a top action end
     * gives the LSN the top action started after); compensation records set their own.
     */
    public void setUndoNextLSN(walLSN undoNextLSN)
    {
        // The flag is consumed by the next write, whatever its log type.
        this.undoNextLSN = undoNextLSN;
        undoNextSet = true;
    }

    public int getTransactionId()
    {
        return transactionId;
    }

    public byte getLogType()
    {
        return logType;
    }

    public byte getRecType()
    {
        return recType;
    }

    public int getPageId()
    {
        return pageId;
    }

    public int getPageType()
    {
        return pageType;
    }

    public boolean isCommitRec()
    {
        // A commit needs both the transaction class and the commit record type.
        return classType == TRANSXN_LOG_CLASS && recType == WAL_LOG_TYPE_COMMIT;
    }

    public boolean isRollbackRec()
    {
        return classType == TRANSXN_LOG_CLASS && recType == WAL_LOG_TYPE_ROLLBACK;
    }

    public boolean isCompensationLog()
    {
        return logType == WAL_CLR || logType == WAL_CLR_UNISYNC;
    }

    public boolean isReplicationLog()
    {
        return logType == WAL_REPLICATION;
    }

    public boolean isRedoOrReplicationLog()
    {
        return logType == WAL_REDO || logType == WAL_REDOUNDO
            || logType == WAL_REDOUNDO_UNISYNC || logType == WAL_REPLICATION;
    }

    public boolean isRedoOrCompensationOrReplicationLog()
    {
        return isRedoOrReplicationLog() || isCompensationLog();
    }

    public boolean isTableLogType()
    {
        return classType == TABLE_LOG_CLASS;
    }

    /**
     * True if undo of a rolled back transaction has to undo this record.
     */
    public boolean isUndoable()
    {
        // Redo-only and compensation records are never undone.
        return logType == WAL_UNDO || logType == WAL_REDOUNDO || logType == WAL_REDOUNDO_UNISYNC;
    }

    /**
     * The data page of the given id, made by the factory of the page type found on disk; the
     * caller releases it.
     */
    public dpageDataPage getdPage(int pageId) throws dbexcpException
    {
        return dpageDataPage.getdPage(pageId);
    }

    /**
     * True if the logged page does not hold this record's change yet, that is its LSN is
     * lower than the record's.
     */
    public boolean verifyRedo() throws dbexcpException
    {
        // The page is released even when reading its LSN fails.
        cacheCorePage page = getdPage(pageId);
        try
        {
            walLSN pageLSN = page.getLSN();
            // A page with no LSN needs the redo; an equal LSN means the change is already there.
            return pageLSN == null || pageLSN.compareTo(lsn) < 0;
        }
        finally
        {
            page.releasePage();
        }
    }

    /**
     * Records of the base, checkpoint, transaction and replication classes change no page, so
     * there is nothing to redo; the page classes redo in their own subclass.
     */
    public void redo() throws dbexcpException
    {
        if (classType == TABLE_LOG_CLASS || classType == BTREE_LOG_CLASS
            || classType == SPACE_LOG_CLASS)
        {
            // a page record reached the base class: its subclass did not redo it
            throw new dbexcpException(65001);
        }
    }

    /**
     * Undoes this record, writing compensation records. Records of the base, checkpoint,
     * transaction and replication classes change no page, so there is nothing to undo; the
     * page classes undo in their own subclass.
     */
    public void undo() throws dbexcpException
    {
        if (classType == TABLE_LOG_CLASS || classType == BTREE_LOG_CLASS
            || classType == SPACE_LOG_CLASS)
        {
            // a page record reached the base class: its subclass did not undo it
            throw new dbexcpException(65001);
        }
    }

    /**
     * Appends the record to the data buffer of its log file (or writes it directly when it is
     * larger than that buffer); called by the writer in LSN order.
     */
    public void writeToDisk(walLogFile logFile) throws dbexcpException
    {
        byte[] image = toBytes();
        try
        {
            // A record that does not fit the data buffer is written directly.
            if (logFile.ensureBufferSpace(image.length))
            {
                logFile.getDataBufferOutputStream().putBuffer(new bufferRange(image));
            }
            else
            {
                logFile.flushData(new bufferRange(image));
            }
        }
        catch (IOException e)
        {
            throw new dbexcpException(60000, e.toString());
        }
    }

    public void writeLog(byte logType, byte recType) throws dbexcpException
    {
        // The record takes the current transaction's id, or 0 when there is none.
        write(logType, recType, null, currentTransactionId(), null);
    }

    /**
     * Writes a record of the given transaction id with no page (recovery uses it to end the
     * transactions it rolled back).
     */
    public void writeLog(byte logType, byte recType, int transactionId) throws dbexcpException
    {
        write(logType, recType, null, transactionId, null);
    }

    public void writeLog(byte logType, byte recType, cacheCorePage page, transxnBase txn)
        throws dbexcpException
    {
        write(logType, recType, page, transactionIdOf(txn), null);
    }

    public void writeRedoLog(cacheCorePage page, byte recType, transxnBase txn)
        throws dbexcpException
    {
        write(WAL_REDO, recType, page, transactionIdOf(txn), null);
    }

    public void writeRedoUndoLog(cacheCorePage page, byte recType) throws dbexcpException
    {
        write(WAL_REDOUNDO, recType, page, currentTransactionId(), null);
    }

    public void writeRedoUndoLog(cacheCorePage page, byte recType, transxnBase txn)
        throws dbexcpException
    {
        write(WAL_REDOUNDO, recType, page, transactionIdOf(txn), null);
    }

    public void writeClrLog(cacheCorePage page, byte recType, walLogRecord undoneLog)
        throws dbexcpException
    {
        // A compensation record belongs to the transaction of the record it undoes.
        write(WAL_CLR, recType, page, undoneLog.getTransactionId(), undoneLog);
    }

    public void writeClrLog(cacheCorePage page, byte recType, walLogRecord undoneLog,
        transxnBase txn) throws dbexcpException
    {
        // A given transaction wins; without one, the undone record's transaction is used.
        int txnId = txn != null ? txn.getTransactionId() : undoneLog.getTransactionId();
        write(WAL_CLR, recType, page, txnId, undoneLog);
    }

    public void writeRedoUndoUnisyncLog(cacheCorePage page, byte recType, transxnBase txn)
        throws dbexcpException
    {
        write(WAL_REDOUNDO_UNISYNC, recType, page, transactionIdOf(txn), null);
    }

    public void writeClrUnisyncLog(cacheCorePage page, byte recType, walLogRecord undoneLog)
        throws dbexcpException
    {
        write(WAL_CLR_UNISYNC, recType, page, undoneLog.getTransactionId(), undoneLog);
    }

    /**
     * Fills in the header, hands a copy of the record to the wal manager and stamps the page
     * with the LSN it got.
     */
    private void write(byte logType, byte recType, cacheCorePage page, int txnId,
        walLogRecord undoneLog) throws dbexcpException
    {
        walManager walMgr = walManager.getWalManager();

        // a compensation record continues undo before the record it undid; written from the
        // undone record itself (read from the log) it takes that record's own chain
        walLSN undoNext = undoNextSet ? undoNextLSN : null;
        // For a compensation record, the previous LSN of the undone record beats any undo-next LSN
        // set before.
        if (logType == WAL_CLR || logType == WAL_CLR_UNISYNC)
        {
            if (undoneLog != null)
            {
                undoNext = undoneLog.getPreviousLSN();
            }
            else if (!undoNextSet && lsn != null && previousLSN != null)
            {
                // This object was read from the log and is the undone record itself; its own chain
                // and transaction are used.
                undoNext = previousLSN;
                txnId = transactionId;
            }
        }
        undoNextLSN = undoNext;
        // The flag is cleared whatever the log type, so a set undo-next LSN serves one record
        // only.
        undoNextSet = false;

        this.logType = logType;
        this.recType = recType;
        this.transactionId = txnId;
        if (page != null)
        {
            pageId = page.getPageId();
            pageType = (byte) page.getPageType();
        }
        else
        {
            // Without a page, the page id and type are 0, as the header layout requires.
            pageId = 0;
            pageType = 0;
        }

        walLogRecord out = new walLogRecord();
        // Reading the transaction's last LSN and queueing the record happen under one
        // per-transaction lock, so two records of a transaction do not take the same previous LSN.
        synchronized (walMgr.getTransactionLock(txnId))
        {
            previousLSN = walMgr.getTransactionLastLSN(txnId);
            if (previousLSN == null)
            {
                // The first record of a transaction gets 0:0, which ends its chain.
                previousLSN = new walLSN(0, 0);
            }

            // the queued copy owns its data, so later changes by the caller do not reach it
            out.duplicate(this);
            if (bufferRange != null)
            {
                byte[] data = new byte[bufferRange.getLength()];
                System.arraycopy(bufferRange.getDataBlock(), bufferRange.getOffset(), data, 0,
                    data.length);
                out.bufferRange = new bufferRange(data);
            }

            // Only the queued copy gets the manager, so only it is encrypted by toBytes.
            out.manager = walMgr;
            // This object takes the LSN that the manager gave the queued copy.
            lsn = walMgr.releaseLogRecord(out);
            // This happens under the same lock as reading the last LSN.
            walMgr.noteTransactionRecord(out, lsn);
        }

        if (page != null)
        {
            // The page is stamped after the record is queued; verifyRedo compares this LSN with
            // the record's.
            page.modifyLSN(lsn);
        }
    }

    /**
     * The record as written to the log: header and data range.
     */
    byte[] toBytes()
    {
        // The LSN must be set; it is written into the header.
        int length = getLength();
        byte[] image = new byte[length];

        putInt(image, 0, length);
        putInt(image, 8, lsn.getFileNumber());
        putInt(image, 12, lsn.getBytesOffset());
        image[16] = classType;
        image[17] = logType;
        image[18] = recType;
        image[19] = pageType;
        putInt(image, 20, transactionId);
        putInt(image, 24, pageId);
        // A null previous LSN is written as the zero LSN.
        walLSN prev = previousLSN != null ? previousLSN : walLSN.m_ZeroLSN;
        putInt(image, 28, prev.getFileNumber());
        putInt(image, 32, prev.getBytesOffset());
        walLSN next = undoNextLSN != null ? undoNextLSN : walLSN.m_InvalidLSN;
        putInt(image, 36, next.getFileNumber());
        putInt(image, 40, next.getBytesOffset());
        if (bufferRange != null)
        {
            System.arraycopy(bufferRange.getDataBlock(), bufferRange.getOffset(), image,
                HEADER_SIZE, bufferRange.getLength());
        }
        // A record without a manager, such as one read back from the log, is written as it stands.
        if (manager != null)
        {
            cryptoBlockCipher cipher = manager.getLogCipher(lsn.getFileNumber());
            if (cipher != null)
            {
                crypt(cipher, image, lsn);
            }
        }
        // The checksum comes last, over the encrypted image; bytes 4 to 7, which hold it, are left
        // out.
        putInt(image, 4, checksum(image));

        return image;
    }

    /**
     * Encrypts or decrypts the data range of a record image in place: it is XORed with the
     * cipher's encryption of a counter made of the record's LSN and the block number, so the
     * data keeps its length.
     */
    private static void crypt(cryptoBlockCipher cipher, byte[] image, walLSN lsn)
    {
        int blockSize = cipher.getBlockSize();
        byte[] counter = new byte[blockSize];
        byte[] stream = new byte[blockSize];
        // Counter = file number << 40 + offset << 8 + block number. File 3, offset 1000, block 2
        // give 3298535139330.
        long base = ((long) lsn.getFileNumber() << 40) + ((long) lsn.getBytesOffset() << 8);

        int block = 0;
        for (int pos = HEADER_SIZE; pos < image.length; pos += blockSize)
        {
            long count = base + block++;
            // The counter fills the first 8 bytes, big-endian; any further bytes stay zero.
            for (int k = 0; k < 8 && k < blockSize; k++)
            {
                counter[k] = (byte) (count >>> (56 - 8 * k));
            }
            cipher.encrypt(counter, 0, stream, 0);
            // The last block may be partial, so data keeps its length. XOR twice restores the
            // data, so one method both encrypts and decrypts.
            for (int k = 0; k < blockSize && pos + k < image.length; k++)
            {
                image[pos + k] ^= stream[k];
            }
        }
    }

    private int getDataLength()
    {
        return bufferRange == null ? 0 : bufferRange.getLength();
    }

    private static int currentTransactionId()
    {
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        return transactionIdOf(txn);
    }

    private static int transactionIdOf(transxnBase txn)
    {
        // without a transaction a record belongs to none (id 0) and is never undone
        return txn == null ? 0 : txn.getTransactionId();
    }

    private static int checksum(byte[] image)
    {
        CRC32 crc = new CRC32();
        crc.update(image, 0, 4);
        crc.update(image, 8, image.length - 8);
        // Only the low 32 bits are kept and may be negative; the stored int is read back the same
        // way, so they compare equal.
        return (int) crc.getValue();
    }

    private static int getInt(byte[] b, int pos)
    {
        // The masks stop sign extension of bytes 0x80 and above.
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16)
            | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static void putInt(byte[] b, int pos, int value)
    {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
    }
}
