package com.taldevex.wal;

import com.taldevex.btree.btreeLog;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.crypto.cryptoBlockCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.table.tableLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class implements the <i>write-ahead logging</i> (WAL) manager.
 * Each database has a WAL manager instance.
 */
public class walManager implements walConstants {
    /** Array of log records for easier searching **/
    Object[] recordBuffer = null;

    /** LSN of first log record in buffer **/
    walLSN ringStartLSN = null;

    /** Index of first log record in buffer **/
    int ringFirstIndex = 0;

    /** Index of last log record in buffer **/
    int ringLastIndex = 0;

    /** Queue of records released for writing */
    private walRecordQueue logQueue = new walRecordQueue(this);

    /** Queue of records waiting to be flushed */
    private walRecordQueue flushQueue = new walRecordQueue(this);

    /** Thread that writes buffered records to files */
    private walWriter writer;

    /** Open log files keyed by file number */
    private collxnIntToObjHashtable logFiles = new collxnIntToObjHashtable();

    /** The current log file number */
    private int currentFileNumber;

    /** The lowest log file number currently on disk */
    private int firstFileNumber;

    /** The current log file */
    private walLogFile currentLogFile;

    /** The LSN of the most recently released log record */
    private walLSN lastLSN;

    /** The LSN up to which log records are known to be on disk */
    private walLSN lastLSNOnDisk;

    /** The LSN of the last log record written to disk */
    private walLSN writtenLSN;

    /** The database name in lower case **/
    private String lowerDatabaseName;

    private database database;


    /** The maximum log file size in bytes */
    private int logFileSize = 256000;

    /** The value is true if log file is opened in read-only mode */
    private boolean readOnly;

    /** The value is true if log file is missing on disk */
    private boolean logFileMissing;

    /** The value is true if log files are opened in "rwd" mode */
    private boolean useNewIOSync;

    /**
     * When null, getDirtyPageLSN falls back to the next free LSN.
     */
    private walLSN redoLSN = null;

    /**
     * Files numbered up to and including this value count as old format; zero means no file is old
     * format, since file numbers start at 1.
     */
    private int oldLogFormatFileNo = 0;

    /**
     * With this set, writeAllLogRecords can return early on sync requests, and advanceDiskLSN
     * syncs any batch that moved writtenLSN.
     */
    private boolean syncAtCommit;

    /** Unfinished transactions: id to the first and last LSN written (walLSN[2]) */
    private collxnIntToObjHashtable transactionTable = new collxnIntToObjHashtable();

    /** Highest transaction id met in the log */
    private int maxTransactionId = 0;

    private String databaseKey;

    private boolean databaseEncrypted;

    /** Cipher of the record data, made on first use; null when records are written plain */
    private cryptoBlockCipher logCipher;

    private boolean logCipherMade;

    /**
     * Constructs a log file manager.
     * @param db The database.
     */
    public walManager(database db) {
        this.database = db;
        // Size limit applied in prepareForWrite: a record that would end past it starts the next
        // file.
        logFileSize = database.getDbProps().getIntValue ("log.filesize");

        readOnly = false;
        logFileMissing = false;
        // True means files open in "rwd" mode and every write is on the device when it returns;
        // openLogFile may turn it off.
        useNewIOSync = cacheManager.getCacheManager().getUseNewIOSync();
        syncAtCommit = database.getDbProps().getBooleanValue ("log.syncatcommit");

        databaseKey = database.getDbProps().getStrValue("crypto.databaseKey");
        databaseEncrypted = database.getDbProps().getBooleanValue("crypto.databaseEnabled");
    }

    public static walManager getWalManager() {
            return sessionManager.getCurrentSession().getDatabase().getWalManager();
    }

    /**
     * Initializes log files.
     * If log file is missing then it gets created.
     * @param isLogFileReq If true, missing log files are created.
     */
    public void initialize(boolean isLogFileReq) throws dbexcpException {
        int[] fileNumbers;
        int fno;

        // All file references use the lower-cased name, so the files found do not depend on the
        // case of the database name.
        lowerDatabaseName = database.getDatabaseName().toLowerCase();

        // Upgrade old log files
        walLogFile.upgradeLogFileNumbering(lowerDatabaseName, database);

        // Locate log files
        fileNumbers = walLogFile.getMinMaxFileNumbers(
            lowerDatabaseName, database);

        // If log file(s) could not be located, create one
        if (fileNumbers == null) {
            // With no log files on disk the log starts at file 1, which is then both the first and
            // the current file.
            fileNumbers = new int[2];
            fileNumbers[0] = 1;
            fileNumbers[1] = 1;
        }

        // Open all log files
        logFiles.clear();
        // Every file from the lowest to the highest number is opened, and currentLogFile ends as
        // the highest one. Without isLogFileReq, a missing file yields null.
        for (fno = fileNumbers[0]; fno <= fileNumbers[1]; ++fno) {
            currentLogFile = openLogFile(fno, isLogFileReq);
        }

        firstFileNumber = fileNumbers[0];
        currentFileNumber = fileNumbers[1];

        // Get current LSN
        if (!isLogFileMissing()) {
            // currentLogFile is null when the last file is missing and creation was not allowed.
            if (currentLogFile != null)
                lastLSNOnDisk = new walLSN(
                    currentFileNumber,
                    currentLogFile.getVirtualOffset()
                );
            // At startup everything already in the file counts as both written and on disk.
            writtenLSN = lastLSNOnDisk;
        }
        // No record has been released in this run; isLastLogRec relies on lastLSNOnDisk until one
        // is.
        lastLSN = null;

        // Initialize writer
        if (!readOnly)
            startWriter();

        // The ring holds 1024 slots, matching getBufferSize and the wrap in walRecordQueue. It
        // must exist before any enqueue, which locks on it.
        recordBuffer = new Object[1024];
        ringStartLSN = null;
        ringFirstIndex = 0;
        ringLastIndex = 0;

        // Resetting the queues also clears the ring indexes in this manager.
        logQueue.reset();
        flushQueue.reset();

        // No transaction of an earlier opening is still writing.
        transactionTable.clear();
    }

    /**
     * Delete all log files related to the current database
     * @throws dbexcpException
     */
    public void deleteAllLogFiles() throws dbexcpException {
        // deleteFirstLogFile advances firstFileNumber itself, so fno only counts how many files to
        // remove.
        for(int fno = firstFileNumber; fno <= currentFileNumber; ++fno) {
            deleteFirstLogFile();
        }

        logFiles.clear();

        // stop writer thread
        if (writer != null) {
            writer.setStopWork();
            try {
                writer.join();
                writer = null;
            }
            catch (InterruptedException ignore) {}
        }
    }

    /**
     * Deletes the files that come before the file holding endFlushLSN and keeps that file.
     * Example: with files 3 to 5 and endFlushLSN in file 5, files 3 and 4 go and firstFileNumber
     * becomes 5.
     */
    public void flushLogFilesUntil(walLSN endFlushLSN) throws dbexcpException {
        int fno;

        // delete the log files that precede the file of endFlushLSN
        for (fno = firstFileNumber; firstFileNumber < endFlushLSN.getFileNumber(); ++fno) {
            deleteFirstLogFile();
        }
    }

    public void deleteFirstLogFile() throws dbexcpException {
        // Zero means no log file is left, and the call does nothing.
        if (firstFileNumber != 0) {
            try {
                walLogFile firstLogFile = getLogFile(firstFileNumber);

                if (firstLogFile != null) {
                    // remove from log file set
                    logFiles.remove(firstFileNumber);

                    // The file is removed from the map before it is closed and deleted, so
                    // getLogFile stops returning it.
                    firstLogFile.close();
                    filePrivilegedAccess.delete(firstLogFile.getFile());
                }

                // firstFileNumber moves on only if the next file is open; otherwise it becomes
                // zero, meaning no files remain.
                if (getLogFile(firstFileNumber+1) != null) {
                    firstFileNumber += 1;
                }
                else {
                    firstFileNumber = 0;
                }
            }
            catch (IOException exc) {
                throw new dbexcpException(60000,
                    exc.toString()
                );
            }
        }
    }

    /**
     * Gets next free log file LSN.
     * @return Next LSN.
     */
    public walLSN getNextLSN() {
        // switchLogFile and prepareForWrite replace currentLogFile while holding the old file's
        // lock. If the reference still matches after locking, the file number and offset read here
        // belong to the same file.
        while (true) {
            walLogFile logFile = currentLogFile;
            synchronized (logFile) {
                // Retry if the current log file was switched meanwhile
                if (logFile == this.currentLogFile) {
                    return new walLSN (
                        currentFileNumber, currentLogFile.getVirtualOffset()
                    );
                }
            }
        }
    }

    /**
     * Creates a new log record and returns it.
     */
    public walLogRecord createLogRecord() {
        return new walLogRecord();
    }

    /**
     * Determines if this is the last log record in the log file.
     * @return true if this log record is the last log record in the log file.
     */
    public boolean isLastLogRec(walLogRecord logRec) {
        boolean returnValue = false;

        if ( logRec == null )
            return returnValue;

            walLSN lsn = logRec.getLSN();
            if (lastLSN != null) {
                returnValue = lsn.compareTo(lastLSN) == 0;
            } else {
                // With no record released in this run, a record is last if it ends exactly at
                // lastLSNOnDisk. Example: offset 1000 with length 200 gives 1200.
                walLSN curLSNOnDisk =
                    new walLSN(
                        lsn.getFileNumber(),
                        lsn.getBytesOffset() + logRec.getLength()
                    );
                returnValue = (curLSNOnDisk.compareTo(lastLSNOnDisk) == 0);
            }
            return returnValue;
    }

    /**
     * Determines is the page can be flushed according to WAL protocol.
     * @return true if the page can be flushed; false otherwise.
     */
    public boolean pageFlushable(cacheCorePage page) {
        // Valid file numbers start at 1, so file number zero marks a page that carries no LSN.
        if (page.getLsnFileNumber() == 0) {
            // Page has no LSN, so no log records need to be on disk first
            return true;
        }
        else if (lastLSNOnDisk == null) {
            // Nothing is known to be on disk yet, so any page that carries an LSN has to wait.
            return false;
        }
        else if (new walLSN(
                    page.getLsnFileNumber(), page.getLsnOffset()
                 ).compareTo(lastLSNOnDisk) > 0) {
            // Log records for this page are not yet on disk
            return false;
        }
        else {
            // The page can be flushed
            return true;
        }
    }

    /**
     * Schedules a log record for write.
     * @param logRec A log record.
     * @return The LSN of the log record.
     */
    public walLSN releaseLogRecord(walLogRecord logRec)
        throws dbexcpException {

        // If database is Read Only do nothing for this operation.
        // This is very importnat for TEMP tables.
        if (database.isReadOnlyMedia()) {
            // No record is queued. File number zero makes pages stamped with this LSN flushable at
            // once.
            return new walLSN(0, 0);
        }

        walLSN lsn;
        dbexcpException excp;

        while (true) {
            // If any failure occurs signal an exception
            if ((excp = database.getFatalError()) != null)
                throw excp;

            // Get next LSN; wait for writer thread if queue is full.
            synchronized (logQueue) {
                // If queue is full, then wait
                if (logQueue.isFull()) {
                    // Wake up writer
                    writer.setHaveWork();

                    // Wait for queue to empty
                    try {
                        // transferLogQueue calls notifyAll on logQueue after moving records out.
                        // The loop then checks the fatal error and the queue size again.
                        logQueue.wait();
                    }
                    catch (InterruptedException exc) {
                        continue;
                    }
                    continue;
                }

                // Prepare record for write
                lsn = prepareForWrite(logRec);

                // Update records until next force to disk
                if (logQueue.isEmpty()) {
                    // The first record of an empty queue becomes its sync LSN, which
                    // writeAllLogRecords compares with the caller's LSN.
                    logQueue.setSyncLSN(lsn);
                }

                // LSNs are assigned and records enqueued under one logQueue lock, so queue order
                // is LSN order. The per-file write loop and the binary search in searchBuffer rely
                // on that.
                logQueue.enqueue(logRec);
                // Set under the logQueue lock, which getLastLSN also takes.
                lastLSN = lsn;
            }

            break;
        }

        return lsn;
    }

    /**
     * Writes all log records to disk, and optionally ensures
     * log file contents in operating system buffers have actually
     * gone to permanent storage device.
     * @param sync If true, then all OS buffers will guaranteed to
     * have gone to permanent storage device.  If false, then flush to disk
     * only if OS writes data out immediately (<i>see Javadoc for RandomAccessFile</i>).
     */
    public void writeAllLogRecords(boolean sync)
        throws dbexcpException {
       // Always wait for write to complete
        writeAllLogRecords(sync, true, null);
    }

    /**
     * Writes all log records to disk, and optionally ensures
     * log file contents in operating system buffers have actually
     * gone to permanent storage device.
     * @param sync If true, then all OS buffers will guaranteed to
     * have gone to permanent storage device.  If false, then flush to disk
     * only if OS writes data out immediately (<i>see Javadoc for RandomAccessFile</i>).
     * @param wait If true, then wait for all bytes to be written to disk.
     * If false, then start writing all records to disk, but do not wait for write to complete.
     * @param lsn If not null, nothing is written while this LSN precedes the sync LSN of the log queue.
     */
    public void writeAllLogRecords(boolean sync, boolean wait, walLSN lsn)
        throws dbexcpException {

        // Nothing to do without a writer thread
        if (writer == null) {
            // There is no writer when the files are read-only or after shutdown, so nothing is
            // written here.
            return;
        }

        // Queue last request
        dbexcpException excp;
        while (true) {
            synchronized (flushQueue) {
                // If any failure occurs signal an exception
                if ((excp = database.getFatalError()) != null) {
                    throw excp;
                }

                // Returns at once when the queue is empty, or when lsn precedes the queue's sync
                // LSN because that record already left the queue. A sync request without rwd mode
                // or syncAtCommit always goes on, since the files still need syncing even with an
                // empty queue.
                if ((!sync || useNewIOSync || syncAtCommit) &&
                    (logQueue.isEmpty() ||
                    (lsn != null &&
                    lsn.compareTo(logQueue.getSyncLSN()) < 0))) {
                    return;
                }

                // Unable to sync files until all records written to disk
                flushQueue.requestFlush(sync);

                // Wake up writer thread
                writer.setHaveWork();

                // Wait for writer to complete
                try {
                    // Without wait, the call returns right after waking the writer.
                    if (wait) {
                        // writeLogRecords calls notifyAll on flushQueue in its finally block, so a
                        // waiter wakes after a failure too; the fatal error is then checked again.
                        flushQueue.wait();
                    }
                    if ((excp = database.getFatalError()) != null) {
                        throw excp;
                    }
                }
                catch (InterruptedException exc) {
                    // After an interrupt the loop starts over and requests the flush again.
                    continue;
                }
                return;
            }
        }
    }

    /**
     * Moves log records from the log queue to the flush queue.
     * @return true if records for flushing are found in the log queue.
     */
    private boolean transferLogQueue()
        throws dbexcpException {

        // writeLogRecords calls this while holding flushQueue, so the lock order is flushQueue and
        // then logQueue. releaseLogRecord takes only logQueue.
        synchronized (logQueue) {
            // Clear the writer's pending work flag
            writer.resetHaveWork();

            if(!logQueue.isEmpty()) {
                // Transfer log queue
                logQueue.transferTo(flushQueue);

                // Wake up any enqueue threads
                logQueue.notifyAll();
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Writes buffered log records to disk.
     * @param db the database object
     */
    public void writeLogRecords(database db) throws dbexcpException {
        dbexcpException excp;

        // If any failure occurs signal an exception
        if ((excp = db.getFatalError()) != null) {
            throw excp;
        }

        // The backup latch is held for the whole write and released in the finally block.
        db.getBackupManager().getBackupSyncLatch();

        synchronized (flushQueue) {
            walLogRecord logRec;

            // Transfer log queue
            try {
                // Nothing to do when no new records arrived and no sync was requested.
                if(!transferLogQueue() && !flushQueue.isFlushRequested()) {
                    return;
                }

                logRec = null;

                if (flushQueue.hasElements()) {
                    logRec = (walLogRecord)flushQueue.dequeue();
    
                    // Write all log records to disk
                    int lastFno;
                    walLogFile logFile;
    
                    // Records are written in groups per file, each under that file's lock, and the
                    // file's data is flushed before moving to the next file.
                    lastFno = logRec.getLSN().getFileNumber();
                    logFile = getLogFile(lastFno);
    
                    while (true) {
                        synchronized (logFile) {
                            // Write all records that belong to this logFile
                            while (true) {
                                logRec.writeToDisk(logFile);
                                if(!flushQueue.hasElements()) {
                                    logFile.flushData();
                                    break;
                                }
                                logRec = (walLogRecord)flushQueue.dequeue();
                                // A record from a later file ends this group. It is written first
                                // in the next pass, under the new file's lock.
                                if (logRec.getLSN().getFileNumber() != lastFno) {
                                    logFile.flushData();
                                    logFile = getLogFile(logRec.getLSN().getFileNumber());
                                    break;
                                }
                            }
                        }
    
                        // Stop once the last record written belongs to this file
                        if (logRec.getLSN().getFileNumber() == lastFno)
                            break;
                        lastFno = logRec.getLSN().getFileNumber();
                    }

                }

                if (logRec != null) {
                    // writtenLSN holds the start of the last record written, not its end.
                    writtenLSN = logRec.getLSN();
                }

                // Calculate the "real" written LSN (after sync)
                advanceDiskLSN();
    
            } catch (dbexcpException exc) {
                // Any failure becomes the database's fatal error, so later release and write calls
                // throw it.
                database.condSetFatalError(exc);
                throw exc;
            } finally {
                // Wake up any sync waiters
                flushQueue.notifyAll();
                db.getBackupManager().releaseBackupSyncLatch();
            }
        }
    }

    /**
     * This is a helper method, used after flush queue has been
     * written to disk.  If the flush queue called for a synch operation,
     * then this method produces a more accurate LSN for what has been
     * synched to disk.
     */
    private void advanceDiskLSN() throws dbexcpException {
        if (useNewIOSync) {
            // In rwd mode each write is on the device when it returns, so written equals on disk.
            lastLSNOnDisk = writtenLSN;
        } else {
            // Otherwise written records count as on disk only after syncLogFiles. If neither
            // branch runs, lastLSNOnDisk stays behind writtenLSN and pageFlushable keeps holding
            // back later pages.
            if(flushQueue.isFlushRequested()) {
                // Actually synchronize files now
                syncLogFiles();
                lastLSNOnDisk = writtenLSN;
                flushQueue.clearFlushRequest();
            } else if(lastLSNOnDisk != null &&
                lastLSNOnDisk.compareTo(writtenLSN) != 0 && syncAtCommit) {
                // Actually synchronize files now
                syncLogFiles();
                // With syncAtCommit, each batch that moved writtenLSN is synced even without a
                // request. A null lastLSNOnDisk skips this path.
                lastLSNOnDisk = writtenLSN;
                flushQueue.clearFlushRequest();
            }
        }
    }

    /**
     * Records a fatal error condition on the database.
     */
    void setFatalError(dbexcpException exc) {
        database.condSetFatalError(exc);
    }

    /**
     * Obtains any fatal error condition.
     */
    dbexcpException getFatalError() {
        return database.getFatalError();
    }


    /**
     * Closes current log file and open a new one.
     * @throws dbexcpException
     */
    public void switchLogFile() throws dbexcpException {
        walLogFile newLogFile;

        if (cacheManager.getCacheManager().isReadOnlyMedia()) {
            throw new dbexcpException(60000,
                "Log file can not be switched for a Read Only Database"
            );
        }

        while (true) {
            walLogFile logFile = currentLogFile;
            synchronized (logFile) {
                // Retry if the current log file was switched meanwhile
                if (logFile == this.currentLogFile) {
                    // An empty current file is kept, so switching never leaves an empty file
                    // behind.
                    if (currentLogFile.getVirtualOffset() == 0)
                        return;

                    // Open a new log file
                    newLogFile = openLogFile(currentFileNumber+1, true);

                    // Set current log file
                    currentFileNumber += 1;
                    currentLogFile = newLogFile;
                    break;
                }
            }
        }
        // Queued records are written to the file their LSN names, so records assigned before the
        // switch still go to the old file.
        writeLogRecords(sessionManager.getCurrentDatabase());
    }

    /**
     * Forces the contents of all open log files to the storage device.
     */
    public void syncLogFiles()
        throws dbexcpException {

        collxnIEnumerator e = logFiles.elements();
        while (e.hasMoreElements()) {
            walLogFile lf = (walLogFile)e.nextElement();
            lf.sync();
        }
    }

    /**
     * Returns a log record enumerator which goes forward
     * starting at the specified LSN.   This log enumerator
     * is exclusive of the start log record.
     * @param lsn The initial log record.
     * @return Forward log enumerator.
     */
    public collxnIEnumerator getForwardEnumeratorFrom(walLSN lsn)
    throws dbexcpException {
        // Return log rec enumerator for forward traversal
        return new walForwardEnumeratorFrom(this, lsn, false);
    }

    /**
     * Returns a log record enumerator that goes forward
     * starting at the specified LSN.   This log enumerator
     * is inclusive or exclusive of the start log record,
     * depending on the crieteria.
     * @param lsn The initial log record.
     * @param inclusive The boolean value to determine if the start log record
     *         is part of the enumerator
     * @return Forward log enumerator.
     */
    public collxnIEnumerator getForwardEnumeratorFrom(walLSN lsn,
        boolean inclusive) throws dbexcpException {
        return new walForwardEnumeratorFrom(this, lsn, inclusive);
    }

    /**
     * Returns a log record enumerator which goes backwards
     * starting at the specified LSN.   This log enumerator
     * is NOT exclusive of the start log record.
     * @param lsn The initial log record.
     * @return Backward log enumerator.
     */
    public collxnIEnumerator getBackwardEnumeratorFrom(walLSN lsn)
    throws dbexcpException {
        // Return log rec enumerator for backward traversal
        return new walBackwardEnumeratorFrom(logFiles, lsn);
    }

    /**
     * Returns the log record at the specified LSN, taken from the
     * buffer if it is there, otherwise read from the log file.
     * @param lsn The LSN of the log record.
     * @return The log record, or null if an invalid record is met during recovery.
     */
    public walLogRecord getLogRec(walLSN lsn)
    throws dbexcpException {
        walLogRecord result;
        walLogFile logFile;
        result = null;

        // Return right log rec
        logFile = getLogFile(lsn.getFileNumber());

        // Check that record is in the buffer
        result = findBufferedRecord(lsn);

        if (result != null) return result;

        try {
            result = new walLogRecord(logFile, lsn);
        } catch (dbexcpException e) {
            // During recovery an invalid log record ends the usable log:
            // reset the log position to it and report possible loss.
            if (e.getErrorCode() == 60001 &&
                fileIdMapManager.getFileIdMapManager().getRecovery()) {
                try {
                    logFile.length();
                } catch (IOException e1) {
                    throw new dbexcpException(60000,
                        e1.toString());
                }

                try {
                    // The file's virtual offset moves back to the invalid record, so the next LSN
                    // assigned starts there.
                    logFile.setVirtualOffset(lsn.getBytesOffset());
                } catch (IOException e1) {
                    throw new dbexcpException(60000,
                        e1.toString());
                }

                sessionManager.printErrorInfo("Some of the committed transactions might be lost.",e);
          } else {
               throw e;
            }
        }

        // Null in the recovery case above.
        return result;
    }

    /**
     * Returns the log record following the specified log record.
     * @param curLogRec The log record that precedes the one to be returned.
     * @return The log record following the specified <i>curLogRec</i>.
     */
    public walLogRecord getNextLogRec(walLogRecord curLogRec)
        throws dbexcpException {

        walLSN lsn;
        walLSN nextLSN;
        walLogFile logFile;

        lsn = curLogRec.getLSN();

        // Generate LSN for next record
        nextLSN = new walLSN(lsn.getFileNumber(),
                            lsn.getBytesOffset()+curLogRec.getLength());

        // Determine if nextLSN is valid
        if (nextLSN.getBytesOffset() >= getLogFileLength(lsn.getFileNumber())) {
            logFile = getLogFile(lsn.getFileNumber()+1);

            if (logFile != null) {
                nextLSN = new walLSN(lsn.getFileNumber()+1, 0);
            }
            else {
                return null;
            }
        }

        // Return log record with this LSN
        return getLogRec(nextLSN);
    }

    /**
     * Returns the log record following the specified log record that
     * belongs to the same transaction.
     * @param curLogRec The log record that precedes the one to be returned.
     * @return The log record following the specified <i>curLogRec</i>.
     */
    public walLogRecord getNextLogRecOfSameTxn(walLogRecord curLogRec)
        throws dbexcpException {

        walLogRecord thisLogRec;
        int txnId;

        txnId = curLogRec.getTransactionId();
        // Linear scan; null means the log ended with no further record for the transaction.
        for (thisLogRec = curLogRec; ; ) {
            // Get next log record
            thisLogRec = getNextLogRec(thisLogRec);

            // Return next log record for same transaction
            if (thisLogRec == null ||
                thisLogRec.getTransactionId() == txnId) {
                break;
            }
        }

        return thisLogRec;
    }

    /**
     * Obtains the last LSN issued by the wal manager.
     * This includes LSNs of log records currently in memory
     * but not flushed to disk.
     * @return LSN of last log record.
     */
    public walLSN getLastLSN() {
        // Null until a record has been released in this run.
        synchronized (logQueue) {
            return lastLSN;
        }
    }

    /**
     * Obtains the LSN of the last log record known to be
     * committed to disk.
     * @return LSN of last log record on disk.
     */
    public walLSN getLastLSNOnDisk() {
        synchronized (flushQueue) {
            return lastLSNOnDisk;
        }
    }

    /**
     * Performs REDO operation on all log records following the given LSN.
     */
    public void redo(walLSN startLSN) throws dbexcpException {
        // Queued records are written to the files, without a sync, before replay starts.
        writeAllLogRecords(false);

        collxnIEnumerator e;
        walLogRecord thisLogRec;
        walLogRecord typeLogRec;

        thisLogRec = null;
        e = getForwardEnumeratorFrom(startLSN);

        // Wrap each record in the subclass matching its class type
        while (e.hasMoreElements()) {
            thisLogRec = (walLogRecord)e.nextElement();
            // Type 2 is redone as tableLog, 3 as btreeLog and 4 as spmgrLog; any other type is
            // redone as a plain walLogRecord.
            switch (thisLogRec.getClassType()) {
                case 2:
                    typeLogRec = new tableLog (thisLogRec);
                    break;
                case 3:
                    typeLogRec = new btreeLog (thisLogRec);
                    break;
                case 4:
                    typeLogRec = new spmgrLog (thisLogRec);
                    break;
                default:
                    typeLogRec = thisLogRec;
                    break;
            }
            typeLogRec.redo();
        }

        e.releaseResources();
    }

    /**
     * Closes all log files.
     * When the database is shutdown, the wal manager's shutdownForce() method
     * will be called. If this wal manager is used after the database and
     * wal manager are closed, an attempt to access logs may generate
     *  <code>STREAM_CLOSED_EXCEPTION</code>.
     */
    public void shutdownForce() throws dbexcpException {
        // Don't want the writer thread doing anything now
        writer = null;

        collxnIEnumerator e = logFiles.elements();
        while (e.hasMoreElements()) {
            try {
            walLogFile lf = (walLogFile)e.nextElement();
            // An IOException on one file is skipped, and the remaining files are still synced and
            // closed.
            lf.sync();
            lf.close();
            } catch (IOException ioex) {}
        }
    }

    /**
     * Closes all log files.
     * When the database is shutdown, the wal manager will be closed
     * as well.  If this wal manager is used after the database and
     * wal manager are closed, an attempt to access logs may generate
     * a <code>STREAM_CLOSED_EXCEPTION</code>.
     */
    public void shutdown() throws dbexcpException {
        // Without a pending fatal error, write the log queue, then stop the writer before the files close
        if (writer != null) {
            if (database.getFatalError() == null) {
                writeAllLogRecords(true);
            }
            writer.setStopWork();
            try {
                writer.join();
                writer = null;
            }
            catch (InterruptedException ignore) {}
        }

        try {
            collxnIEnumerator e = logFiles.elements();
            while (e.hasMoreElements()) {
                walLogFile lf = (walLogFile)e.nextElement();
                // Each file is synced before it is closed.
                lf.sync();
                lf.close();
            }
        }
        catch (IOException exc) {
            throw new dbexcpException(60000,
                exc.toString()
            );
        }

    }

    /**
     * Buffer size of log queues
     */
    public int getBufferSize() {
        // Matches the ring size; isFull caps each queue at half of it.
        return 1024;
    }

    /**
     * Determine if a log file is missing on disk
     */
    public boolean isLogFileMissing() {
        return (logFileMissing);
    }

    /**
     * Retrieves the paths of all log files related to the current database.
     */
    public collxnVector getAllLogFileNames()
        throws dbexcpException
    {
        collxnVector lVector = new collxnVector();
        // Only open files are listed; names are built from their numbers.
        collxnIntToObjHashtableEnum e = logFiles.keys();
        while (e.hasMoreElements()) {
            lVector.addElement(
                walLogFile.getFileReference(e.nextElement(),
                    lowerDatabaseName,
                    database).getAbsolutePath()
            );
        }
        return(lVector);
    }

    /**
     * Returns LSN of earliest page to write to disk.  This LSN
     * guarantees all dirty pages have LSNs which are greater than this LSN.
     */
    public walLSN getDirtyPageLSN() {
        return  (redoLSN != null) ?
            redoLSN :
            getNextLSN();
    }

    /**
     * Sets the LSN returned by getDirtyPageLSN().
     */
    public void setRedoLSN(walLSN LSN) {
        redoLSN = LSN;
    }

    /**
     * Returns the current log file number.
     */
    public int getCurrentLogFileNumber()
    {
        return currentFileNumber;
    }

    /**
     * Returns the first log file number.
     */
    public int getFirstLogFileNumber()
    {
        return firstFileNumber;
    }

    public void setOFLogFileNo(int OFLogFileNo)
    {
        oldLogFormatFileNo = OFLogFileNo;
    }

    public boolean isOldLogFormat(int fileNo)
    {
        // Example: with the value 3, files 1 to 3 are old format and file 4 is not.
        if (oldLogFormatFileNo >= fileNo) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLogEncrypted() {
        // True only when no file is in the old format.
        return (oldLogFormatFileNo == 0);
    }

    /**
     * Assigns a LSN to this log record.
     * @param logRec A log record.
     * @return walLSN LSN of the log record <i>logRec</i>.
     */
    protected walLSN prepareForWrite(walLogRecord logRec)
        throws dbexcpException {

        walLogFile logFile;
        int virtualOffset;
        walLSN lsn;

        while (true) {
            walLogFile lockedFile = currentLogFile;
            synchronized (lockedFile) {
                // Retry if the current log file was switched meanwhile
                if (lockedFile == this.currentLogFile) {
                    logFile = currentLogFile;
                    int logLength = logRec.getLength();
                    virtualOffset = currentLogFile.getVirtualOffset();

                    // Check to see if log record fits in current log file
                    if (logLength + virtualOffset > logFileSize) {
                        if (cacheManager.getCacheManager().isReadOnlyMedia()) {
                            throw new dbexcpException(
                                60000,
                                "Log file can not be switched for a Read Only Database"
                                );
                        }

                        // Open a new log file
                        logFile = openLogFile(currentFileNumber+1, true);
                        // The new file's own virtual offset is used, since the file may already
                        // hold data.
                        virtualOffset = logFile.getVirtualOffset();

                        // Set current log file
                        currentFileNumber += 1;
                    }

                    // Assign LSN (virtual offset and file number)
                    lsn = new walLSN(currentFileNumber, virtualOffset);
                    logRec.setLSN(lsn);

                    // Reserve the record's space in the log file
                    logFile.advanceVirtualOffset(logLength);
                    // Replaced last, while the old file's lock is still held, so waiting threads
                    // retry against the new file.
                    currentLogFile = logFile;
                    break;
                }
            }
        }

        return lsn;
    }

    /**
     * Gets log file with specified number.
     */
    private walLogFile getLogFile(int fno)
    {
        // Null before initialize has opened any file.
        if (currentLogFile == null)
            return null;

        // Locking the current file reads currentFileNumber and currentLogFile as a pair; other
        // files come from the map.
        synchronized (currentLogFile) {
            if (fno == currentFileNumber) {
                return currentLogFile;
            }
        }

        return (walLogFile)logFiles.get(fno);
    }


    private long getLogFileLength(int fno) throws dbexcpException {
        try {
            RandomAccessFile logFile =
                getLogFile(fno);

            // Locked so the length is not read during a write to the same file.
            synchronized (logFile) {
                return logFile.length();
            }
        }
        catch (IOException exc) {
            throw new dbexcpException(60000,
                exc.toString());
        }
    }

    /**
     * Performs REDO of a specified log record.
     */
    private void applyRecord(walLogRecord logRec) throws dbexcpException {
        // Apply log record
        if (isRecordPending(logRec) && !isRecordDeferred(logRec)) {
            // Both checks always return false, so every record is redone.
            return;
        }
        logRec.redo();
    }

    private boolean isRecordPending (final walLogRecord logRec)
    {
        return false;
    }

    private boolean isRecordDeferred(walLogRecord logRec)
    {
        return false;
    }

    /**
     * Opens a log file and adds it to the current set of log file objects.
     */
    private walLogFile openLogFile(int fno, boolean allowCreate)
        throws dbexcpException {

        try {
            walLogFile logFile = null;

            File fileReference = walLogFile.getFileReference(fno,
                lowerDatabaseName, database);
            String accessMode = useNewIOSync ? "rwd" : "rw";

            boolean fileExists = filePrivilegedAccess.exists(fileReference);
            // An existing file that cannot be written opens in mode "r" and marks the manager
            // read-only, so initialize starts no writer.
            if(fileExists && !filePrivilegedAccess.canWrite(fileReference)) {
                // File exists but it can't be written to (e.g. read-only media)
                accessMode = "r";
                readOnly = true;
            }

            // Returns null; callers treat null as a missing file.
            if(!fileExists && !allowCreate) {

                return logFile;
            }

            try {
                logFile = filePrivilegedAccess.createWalFile(fileReference, accessMode);

            } catch (IllegalArgumentException iae) {

                // If illegal argument exception takes place and the mode used
                // to open the file was "rwd", do a second open attempt using
                // mode "rw" and note that sync mode is not used
                if (accessMode.equals("rwd")) {
                    // When "rwd" is rejected, later files also open in "rw", and advanceDiskLSN
                    // switches to explicit syncs.
                    accessMode = "rw";
                    // disabling sync mode
                    useNewIOSync = false;

                    logFile = filePrivilegedAccess.createWalFile(fileReference, accessMode);

                }
                else throw iae;
            } catch ( IOException ioex ) {

                // if the file open fails because of any I/O exception, we do
                // a second open attempt using mode "r" and note the file is
                // opened in read-only mode
                accessMode = "r";
                // If this read-only open also fails, its IOException becomes the dbexcpException
                // below.
                logFile =  filePrivilegedAccess.createWalFile(fileReference, accessMode);
                readOnly = true;
            }

            // Only files that opened go into the map.
            logFiles.put(fno, logFile);

            return logFile;
        }
        catch (IOException exc) {
            throw new dbexcpException(60000,
                exc.toString()
            );
        }

    }

    /**
     * Creates/starts writer thread that performs background writes.
     */
    private void startWriter() {
        // The writer is bound to the current session's database.
        writer = new walWriter(this, sessionManager.getCurrentDatabase());
        writer.start();
    }

    /**
     * Helper method returns a record from the buffer if it exists there
     * or returns null if not.
     **/
    walLogRecord findBufferedRecord(walLSN lsn) {
        //try to find the record in queue
        walLogRecord resultRec = null;

        synchronized (recordBuffer) {
            // LSNs below ringStartLSN were overwritten in the ring and must come from the file.
            if(ringStartLSN != null &&
               lsn.compareTo(ringStartLSN) >= 0) {

                // After a wrap, slots from ringFirstIndex to ringLastIndex hold the older records
                // and slots 0 to ringFirstIndex-1 the newer ones. Example: with first 300 and last
                // 1023, an LSN above slot 1023's LSN is searched in 0 to 299.
                if(lsn.compareTo(((walLogRecord) recordBuffer[ringLastIndex]).getLSN()) <=0) {
                    //search between first and last indexes
                    resultRec = searchBuffer(lsn, ringFirstIndex, ringLastIndex);
                }
                else if (ringFirstIndex != 0) {
                    //first try from beginning of buffer until firstIndex-1
                    resultRec = searchBuffer(lsn, 0, ringFirstIndex-1);
                }
            }

            return resultRec;
        }
    }

    /**
     * Helper method used by method getLogRec()
     **/
    walLogRecord searchBuffer(walLSN lsn, int first, int last) {
        int upper = last;
        int lower = first;
        int mid;

        // Binary search over ascending LSNs. Bounds move to mid rather than past it, so the loop
        // ends with lower and upper adjacent and both are checked below. Example: 0 and 3 give mid
        // 1.
        do {
            mid = (upper + lower) / 2;

            walLogRecord rec = (walLogRecord)recordBuffer[mid];
            int result = lsn.compareTo(rec.getLSN());

            if(result == 0) {
                return rec;
            }
            else if(result > 0) {
                lower = mid;
            }
            else {
                upper = mid;
            }
        }
        while(Math.abs(upper-lower) > 1);


        //After the binary search, the lower-upper range is max |1| unit.
        //Either one of them could contain the correct value.
        walLogRecord rec = (walLogRecord)recordBuffer[lower];
        if (lsn.compareTo(rec.getLSN()) == 0) {
            return rec;
        }
        rec = (walLogRecord)recordBuffer[upper];
        if (lsn.compareTo(rec.getLSN()) == 0) {
            return rec;
        }

        // If neither one matches then one of the following is true:
        //
        // 1: Requested LSN is higher than any record in buffer.
        //
        // 2: It was lower, but the ring buffer keeps replacing records one by one.
        // By the time searchBuffer was called, the wanted record was replaced by its successor.
        //
        //  In both cases we return null (let initial caller to read it from disk)

        return null;
    }

    /**
     * Returns lsn, or the start of the next log file when lsn lies at or after the end of its
     * own file and that next file exists.
     */
    public walLSN normalizeLSN(walLSN lsn) throws dbexcpException {
        if (getLogFile(lsn.getFileNumber()) != null &&
            getLogFile(lsn.getFileNumber()+1) != null &&
            lsn.getBytesOffset() >= getLogFileLength(lsn.getFileNumber())) {
            return new walLSN(lsn.getFileNumber()+1, 0);
        }
        return lsn;
    }

    /**
     * After recovery cut the log at an invalid record, nothing from the next free LSN on
     * counts as written or on disk any more, and the bytes past it are cut off the file.
     */
    public void resetDiskLSN() throws dbexcpException {
        walLSN next = getNextLSN();
        if (!readOnly && currentLogFile != null) {
            walLogFile logFile = currentLogFile;
            synchronized (logFile) {
                try {
                    if (logFile.length() > logFile.getVirtualOffset()) {
                        logFile.setLength(logFile.getVirtualOffset());
                    }
                }
                catch (IOException exc) {
                    throw new dbexcpException(60000, exc.toString());
                }
            }
        }
        walLSN before = new walLSN(next.getFileNumber(), next.getBytesOffset() - 1);
        synchronized (flushQueue) {
            if (lastLSNOnDisk != null && lastLSNOnDisk.compareTo(before) > 0) {
                lastLSNOnDisk = before;
            }
            if (writtenLSN != null && writtenLSN.compareTo(before) > 0) {
                writtenLSN = before;
            }
        }
    }

    /**
     * Returns the highest transaction id met in records written or recovered since the log
     * was opened.
     */
    public int getMaxTransactionId() {
        synchronized (transactionTable) {
            return maxTransactionId;
        }
    }

    /**
     * Notes a transaction id met in the log; recovery calls it for the records it reads.
     */
    public void noteTransactionId(int txnId) {
        synchronized (transactionTable) {
            if (txnId > maxTransactionId) {
                maxTransactionId = txnId;
            }
        }
    }

    /**
     * Lock held while a record of a transaction takes its previous LSN and is released, so the
     * transaction chain follows LSN order.
     */
    public Object getTransactionLock(int txnId) {
        return transactionTable;
    }

    /**
     * Returns the LSN of the last record written for the transaction, or null if it has
     * written none (or has ended).
     * @param txnId The transaction id.
     */
    public walLSN getTransactionLastLSN(int txnId) {
        if (txnId == 0) {
            return null;
        }
        synchronized (transactionTable) {
            walLSN[] entry = (walLSN[])transactionTable.get(txnId);
            return (entry == null) ? null : entry[1];
        }
    }

    /**
     * Returns the LSN of the first record written for the transaction, or null.
     * @param txnId The transaction id.
     */
    public walLSN getTransactionFirstLSN(int txnId) {
        if (txnId == 0) {
            return null;
        }
        synchronized (transactionTable) {
            walLSN[] entry = (walLSN[])transactionTable.get(txnId);
            return (entry == null) ? null : entry[0];
        }
    }

    /**
     * Sets the first and last LSN of an unfinished transaction; recovery uses it for the
     * transactions it rolls back.
     */
    public void setTransactionLSNs(int txnId, walLSN firstLSN, walLSN lastLSN) {
        synchronized (transactionTable) {
            transactionTable.put(txnId, new walLSN[] { firstLSN, lastLSN });
        }
    }

    /**
     * Notes a released record in the table of unfinished transactions: a commit or rollback
     * record ends its transaction, any other record becomes its last one.
     */
    void noteTransactionRecord(walLogRecord logRec, walLSN lsn) {
        int txnId = logRec.getTransactionId();
        if (txnId == 0) {
            return;
        }
        synchronized (transactionTable) {
            if (txnId > maxTransactionId) {
                maxTransactionId = txnId;
            }
            if (logRec.isCommitRec() || logRec.isRollbackRec()) {
                transactionTable.remove(txnId);
            }
            else {
                walLSN[] entry = (walLSN[])transactionTable.get(txnId);
                if (entry == null) {
                    transactionTable.put(txnId, new walLSN[] { lsn, lsn });
                }
                else {
                    entry[1] = lsn;
                }
            }
        }
    }

    /**
     * Returns a copy of the table of unfinished transactions: transaction id to a two-element
     * array of walLSN, the first and the last record written.
     */
    public collxnIntToObjHashtable getActiveTransactions() {
        collxnIntToObjHashtable copy = new collxnIntToObjHashtable();
        synchronized (transactionTable) {
            collxnIntToObjHashtableEnum e = transactionTable.keys();
            while (e.hasMoreElements()) {
                int txnId = e.nextElement();
                walLSN[] entry = (walLSN[])transactionTable.get(txnId);
                copy.put(txnId, new walLSN[] { entry[0], entry[1] });
            }
        }
        return copy;
    }

    /**
     * Returns the cipher that encrypts the data of the records in the given log file, or null
     * when they are plain: the database is not encrypted, the file is of the old format, or
     * the old format number is -1 (an upgrade is running).
     */
    cryptoBlockCipher getLogCipher(int fileNo) {
        if (!logCipherMade) {
            if (isDatabaseEncrypted() &&
                !excludeList.getExcludeList().isClassExcluded("encryption")) {
                logCipher = cryptoUtils.getCipherFromName(
                    database.getDbProps().getStrValue("crypto.databaseAlgorithm"),
                    getDatabaseKey());
            }
            logCipherMade = true;
        }
        if (logCipher == null || oldLogFormatFileNo < 0 || isOldLogFormat(fileNo)) {
            return null;
        }
        return logCipher;
    }

    String getDatabaseKey() {
        return databaseKey;
    }

    boolean isDatabaseEncrypted() {
        return databaseEncrypted;
    }
}
