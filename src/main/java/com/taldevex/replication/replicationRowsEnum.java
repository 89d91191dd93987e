/*
 * Turns the write-ahead log into a stream of replication rows, one committed transaction at a
 * time: a begin row, then one row per change to a tracked table, then a commit row. advance reads
 * the log forward from the start LSN until processRecord finds a commit past the skip LSN.
 * startBackwardScan then walks back from that commit and stacks the transaction's row logs in
 * pendingRecords, with the commit at index 0. nextElement pops that stack, so rows come out oldest
 * first, and merges consecutive logs of the same row. When the stack grows too deep, the rest is
 * read forward instead, with compensated row LSNs kept in a temp-file list; each row reports
 * start, skip and current LSNs of the same kinds the constructor takes.
 */
package com.taldevex.replication;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.fileTempFile;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableLog;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnLog;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

/**
* Respresents a list of log records representing a replication unit,
* so that the dispatcher can process.

*
*/

public class replicationRowsEnum
    implements collxnIEnumerator
{

  /**
   * Stack thresholds, static and shared by all instances, and reset by initListSizes on every
   * construction. Stack indices up to listSize hold parsed logs and deeper ones hold only LSNs.
   * Reaching mediumListSize switches to a forward pass, and largeListSize sizes the
   * compensated-LSN list.
   */
  private static int listSize = 0;
  private static int mediumListSize = 0;
  private static int largeListSize = 0;

  /**
   * Sole message argument of the exception thrown when a backward scan reaches before the start
   * LSN after stacking row logs.
   */
  private static final int
      replicationErrorArg = 777001;

  /**
   * Non-null only during the forward pass over a deep transaction; advanceToPrevious and
   * pushBackLog test it to choose between the stack and the log.
   */
  private collxnIEnumerator
      forwardEnum = null;

  private collxnIEnumerator
      backwardEnum = null;

  /**
   * Start, skip and initial LSNs from the constructor; after the first commit row, skip and
   * initial are reset to the start LSN.
   */
  private walLSN
      initialStartLSN,
      initialSkipLSN,
      initialLSN;

  /**
   * One vector per tracked table; its element 3 is an Integer compared with a log's control page
   * id.
   */
  private collxnVector
      tablesInfo;

  private boolean
      exhausted = false;

  /**
   * Index of the top of pendingRecords. -1 means no transaction is in hand and advance must read
   * further; 0 means only the commit record remains.
   */
  private int
      stackPointer = -1;

  /**
   * Forward enumerator over the whole log, opened by the first advance and kept across
   * transactions.
   */
  private collxnIEnumerator
      walEnum = null;

  /**
   * Index 0 is the commit record; later indices hold row logs (or replication markers) in backward
   * order, so the highest index is the oldest.
   */
  private collxnVector
      pendingRecords;

  private walLSN
    lastRecordLSN;

  /**
   * Per transaction id, the first LSN and the first compensation LSN met in the forward read.
   * txnFirstLSN keeps only transactions still open, which decides newStartLSN.
   */
  private collxnIntToObjHashtable
      txnFirstLSN = new collxnIntToObjHashtable(),
      txnPendingLSN = new collxnIntToObjHashtable();

  /**
   * First compensation LSN of the transaction being scanned, or null when it had none.
   */
  private walLSN
      txnLSN = null;

  private tableRow
      rowBuffer;

  /**
   * The log the current row is built from, the log before it, and a log read ahead that did not
   * belong to the row and must be handed out next.
   */
  private tableLog
      currentLog,
      previousLog,
      pushedLog;

  /**
   * Resume points reported in every row: start is the oldest first LSN of a still-open
   * transaction, skip is the last commit emitted.
   */
  private walLSN
      newStartLSN,
      newSkipLSN;

  private walLSN
      currentLSN;

  private walLogRecord
      currentRecord;

  /**
   * Compared with each commit's transaction name; a null filter never matches.
   */
  private bufferRange
      transactionFilter;

  /**
   * filterMatched: the commit's name equals the filter. replicationInclude: the last include flag
   * read from a replication log. Without boundaries, while filterMatched is true, row logs are
   * dropped unless replicationInclude is true.
   */
  private boolean
      filterMatched = false,
      replicationInclude = false;

  /**
   * Counts compensation logs met in a backward walk and not yet paired; each following row log
   * lowers it and is treated as undone.
   */
  private int
      compensationDepth = 0;

  private replicationLSNList
      lsnList = null;

  /**
   * Smallest LSN from lsnList not yet passed in the forward pass; a forward row log with this LSN
   * is skipped.
   */
  private walLSN
      nextListLSN = null;

  private walManager
      logManager;

  /**
   * Set once the begin row of the transaction in hand is returned; cleared with its commit row.
   */
  private boolean
      beginRecordEmitted;

  private boolean 
      includeBoundaries = false;

  /**
   * Copy of replicationInclude taken at the first log of a row when boundaries are included, so
   * markers popped while merging leave that row's flag unchanged.
   */
  private boolean
      replicationBeginFlag = false;


  /**
  * constructor
  */
  public replicationRowsEnum(walManager logManager,
                             collxnVector initialLSNs,
                             collxnVector tables,
                             bufferRange transactionFilter,
                             boolean includeBoundaries)
  {
    initListSizes();

    this.logManager = logManager;

    // initialLSNs must hold at least three LSNs, in the order start, skip, initial; the new start
    // and skip begin equal to the first two.
    newStartLSN = initialStartLSN = (walLSN) initialLSNs.elementAt(0);
    newSkipLSN = initialSkipLSN = (walLSN) initialLSNs.elementAt(1);
    currentLSN = initialLSN = (walLSN) initialLSNs.elementAt(2);

    tablesInfo = tables;

    this.transactionFilter = transactionFilter;
    this.includeBoundaries = includeBoundaries;
  }

  /**
  * Advances enumerator and determines if there are more
  * rows to process
  */
  public boolean hasMoreElements()
      throws dbexcpException
  {
    // advance does nothing while a transaction is still in hand, so repeated calls read no
    // further.
    advance();
    return !exhausted;
  }

  /**
  * Gets the next element in the enumeration
  */
  public Object nextElement()
      throws dbexcpException
  {
    // Lets nextElement work without a prior hasMoreElements.
    advance();

    rowBuffer = null;
    boolean replicationType  = false;
    byte actionType = 0;
    boolean smallList = false;

    walLogRecord
        commitRecord = null;

    // emit begin record once per transaction
    if (!beginRecordEmitted && stackPointer > 0)
    {
      // A begin row is returned only when row logs are stacked; a transaction with nothing stacked
      // yields only its commit row.
      actionType = 38;
      // Element 0 is the commit record the backward scan started from, so the begin row carries
      // that commit's LSN, transaction id, user name, timestamp and application context.
      walLogRecord beginRecord = (walLogRecord) pendingRecords.elementAt(0);
      walLSN replicationBeginLSN = beginRecord.getLSN();

      replicationRow beginRow = new replicationRow(
        null /* table */,
        null /* row value*/,
        null /*table log*/,
        newStartLSN,
        newSkipLSN,
        replicationBeginLSN,
        actionType,
        beginRecord.getTransactionId(),
        currentTransactionName(),
        false);

      transxnLog txnLog = new transxnLog(beginRecord);
      collxnIntToObjHashtable rv = txnLog.readAllCommitFields();

      beginRow.addCommitField(txnLog.getUserName(rv));
      beginRow.addCommitField(txnLog.getTimeStamp(rv));
      beginRow.setAppContext(txnLog.getAppContext(rv));

      beginRecordEmitted = true;
      return beginRow;
    }

    // process row logs (with look ahead to handle blob pages)
    if (stackPointer != 0)
    {
      // Pops logs oldest first. The first log popped starts rowBuffer; later ones are merged while
      // they are for the same table and getRow accepts them (blob column logs). The first log that
      // is not accepted goes back through pushBackLog to start the next row.
      while (stackPointer > 0)
      {
        // Returns false only for a replication marker popped with boundaries included; the marker
        // changes the include flag, and the loop moves on.
        if (advanceToPrevious())
        {
          if (rowBuffer == null)
          {
            // The replication flag of the first log decides how every merged log is read into the
            // buffer.
            replicationType = currentLog.isReplicationLog();
            rowBuffer = currentLog.getRow(replicationType);
            actionType = currentLog.getRecType();

            if (includeBoundaries)
            {
              replicationBeginFlag = replicationInclude; // copy flag
            }
          }
          else
          {
            if (currentLog.isTableMatch(previousLog)
                && currentLog.getRow(rowBuffer, replicationType))
            {
              /* there are blob column logs */
            }
            else
            {
              // Restores currentLog to the last merged log, so the row built below reports that
              // log's LSN and transaction.
              pushBackLog();
              break;
            }
          }
        }
      }

      // done with row logs, go to the next transaction
      if (currentLog == null && stackPointer == 0)
      {
        // Taken when the stack is down to the commit and no log was taken for this transaction, so
        // the commit row is returned instead of an empty change row.
        smallList = true;
        commitRecord = (walLogRecord) pendingRecords.elementAt(stackPointer);
        actionType = 7;

        // Dropping to -1 makes the next advance resume the forward read toward the next commit.
        stackPointer--;
        beginRecordEmitted = false;
      }
    }
    else
    {
      // Only the commit record remains (stackPointer 0), so it becomes the commit row.
      smallList = true;
      commitRecord = (walLogRecord) pendingRecords.elementAt(stackPointer);
      actionType = 7;

      stackPointer--;
      beginRecordEmitted = false;
    }

    replicationRow retRow = null;

    if (smallList)
    {
      // Reset skip and initial LSNs to the start LSN
      initialSkipLSN = initialStartLSN;
      // From here on, every commit after the start LSN counts and every row log after it is read,
      // because the next transaction's logs may lie before the commit just emitted.
      initialLSN = initialStartLSN;

      // Update start LSN
      releaseTxnStart();

      // Use the commit log LSN
      newSkipLSN = currentRecord.getLSN();
      // Example: transaction 5 began at LSN 100 and is still open when transaction 7 commits at
      // 200. The commit row reports start 100, skip 200 and current 100, so a scan built from them
      // re-reads transaction 5 from its beginning and ignores commits up to 200.
      currentLSN = newStartLSN;

      retRow = new replicationRow(
        null /* table */,
        null /* row value*/,
        null /*table log*/,
        newStartLSN,
        newSkipLSN,
        currentLSN,
        actionType,
        commitRecord.getTransactionId(),
        currentTransactionName(),
        false);

      transxnLog txnLog = new transxnLog(commitRecord);
      collxnIntToObjHashtable rv = txnLog.readAllCommitFields();

      retRow.addCommitField(txnLog.getUserName(rv));
      retRow.addCommitField(txnLog.getTimeStamp(rv));
      retRow.setAppContext(txnLog.getAppContext(rv));

    }
    else
    {
      // A change row reports its last merged log's LSN as current, while start and skip keep the
      // values from the last commit.
      currentLSN = currentLog.getLSN();
      collxnVector tableInfo = null;

      int tableControlId = currentLog.getCurrentControlPageId();
      // Finds the tracked table whose element 3 equals the log's control page id, the same test
      // isTableTracked applied when the log was collected.
      for (int i=0; i<tablesInfo.size(); i++)
      {
        tableInfo = (collxnVector)tablesInfo.elementAt(i);
        if (tableControlId == (((Integer)tableInfo.elementAt(3)).intValue()))
        {
          break;
        }
      }

      // With boundaries, uses the flag copied when the row's first log was taken; otherwise uses
      // the flag as it stands now.
      boolean beginInclude = false;
      if (includeBoundaries)
      {
        beginInclude = replicationBeginFlag;
      }
      else
      {
        beginInclude = replicationInclude;
      }

      retRow = new replicationRow(
                      tableInfo,
                      rowBuffer,
                      currentLog,
                      newStartLSN,
                      newSkipLSN,
                      currentLSN,
                      actionType,
                      currentLog.getTransactionId(),
                      currentTransactionName(),
                      beginInclude);
    }

    return retRow;
  }


  /**
   * cleanup resources
   */
  public void releaseResources() throws dbexcpException
  {
    // Each resource is closed and nulled, so a second call closes nothing again.
    if (lsnList != null)
    {
      lsnList.close();
      lsnList = null;
    }
    if (forwardEnum != null)
    {
      forwardEnum.releaseResources();
      forwardEnum = null;
    }
    if (backwardEnum != null)
    {
      backwardEnum.releaseResources();
      backwardEnum = null;
    }
    if (walEnum != null)
    {
      walEnum.releaseResources();
      walEnum = null;
    }
  }

  public walLSN getNewStartLSN()
  {
    return newStartLSN;
  }

  public walLSN getNewSkipLSN()
  {
    return newSkipLSN;
  }

  public collxnVector getTablesInfo()
  {
    return tablesInfo;
  }

  /**
   * Advance to the next unread row log on the list
   */
  private void advance()
      throws dbexcpException
  {
    // The transaction in hand has not yet returned its commit row.
    if (stackPointer >= 0)
    {
      return;
    }
    boolean first = false;

    if (walEnum == null)
    {
      // The first call reads from the start LSN. Later calls continue the same enumerator, after
      // moving the start LSN past the transaction just finished.
      walEnum = logManager.getForwardEnumeratorFrom(initialStartLSN, true);
      first = true;
    }
    else
    {
      releaseTxnStart();
    }

    while (walEnum.hasMoreElements())
    {
      walLogRecord logRecord = (walLogRecord) walEnum.nextElement();

      // skip first record if it's the end of transaction
      if (first == true)
      {
        first = false;
        // A commit at the very start position is assumed to have been handled already and is
        // skipped; with nothing after it the log is exhausted.
        if (logRecord.isCommitRec())
        {
          if (!walEnum.hasMoreElements())
          {
            break;
          }
          logRecord = (walLogRecord) walEnum.nextElement();
        }
      }

      // A qualifying commit stops the forward read, and its transaction is then collected
      // backward.
      if (processRecord(logRecord))
      {
        startBackwardScan(logRecord);
        if (stackPointer < 0)
        {
          releaseTxn(currentRecord);
          continue;
        }
        return;
      }
    }

    exhausted = true;
  }

  private boolean processRecord(walLogRecord logRecord)
      throws dbexcpException
  {
    // Records each transaction's first LSN (id 0 excluded) so the oldest one still open can become
    // the new start.
    int txnId = logRecord.getTransactionId();
    walLSN lsn = logRecord.getLSN();

    if (txnId != 0 && txnFirstLSN.get(txnId) == null)
    {
      txnFirstLSN.put(txnId, lsn);
    }

    if (logRecord.isCommitRec())
    {
      // Commits at or before the skip LSN were already emitted, so they only close their
      // transaction.
      if (isAfterStart(logRecord))
      {
        filterMatched = matchesTransactionName(logRecord);
        replicationInclude = false;
        return true;
      }
      else
      {
        releaseTxn(logRecord);
      }
    }
    else if (logRecord.isRollbackRec())
    {
      // A rolled-back transaction yields nothing and is dropped from both maps.
      releaseTxn(logRecord);
      txnPendingLSN.remove(txnId);
    }
    else if (txnPendingLSN.get(txnId) == null)
    {
      // Keeps only the earliest compensation log of a tracked table per transaction;
      // loadCompensatedLSNs later walks back past it.
      if (readCompensationLog(logRecord) != null)
      {
        txnPendingLSN.put(txnId, lsn);
      }
    }

    return false;
  }

  private boolean isAfterStart(walLogRecord logRecord)
      throws dbexcpException
  {
    walLSN lsn = logRecord.getLSN();

    // With no skip LSN every commit counts; otherwise only commits strictly after it, so the
    // commit at the skip LSN is not emitted again.
    if (initialSkipLSN == null)
    {
      return true;
    }

    if (lsn.compareTo(initialSkipLSN) > 0)
    {
      return true;
    }

    return false;
  }

  private boolean matchesTransactionName(walLogRecord logRecord)
      throws dbexcpException
  {
    transxnLog txnLog = new transxnLog(logRecord);
    bufferRange transactionName = txnLog.getTransactionName();

    // r stays 1 unless both names are present, so a null filter or an unnamed transaction never
    // matches.
    int r = 1;

    if (transactionFilter != null && transactionName != null)
    {
      r = transactionFilter.compareTo(transactionName);
    }

    if (r != 0)
    {
      return false;
    }

    return true;
  }

  private void startBackwardScan(walLogRecord logRecord)
      throws dbexcpException
  {
    currentRecord = logRecord;
    previousLog = null;
    currentLog = null;
    stackPointer = -1;
    pendingRecords = new collxnVector();
    // With the commit at index 0, stackPointer is 0 before any row log is found.
    pendingRecords.addElement(currentRecord);
    stackPointer++;
    lastRecordLSN = null;

    walLSN startLSN = logRecord.getLSN();
    backwardEnum = logManager.getBackwardEnumeratorFrom(startLSN);
    txnLSN = (walLSN) txnPendingLSN.get(logRecord.getTransactionId());

    try
    {
    while (backwardEnum.hasMoreElements())
    {
      walLogRecord backLog = (walLogRecord) backwardEnum.nextElement();

      // Check if we are going back too far
      if (precedesStart(backLog))
      {
        // If row logs are already stacked, the scan fails with error 70000; if none are, it stops
        // and the transaction yields only its commit row.
        if (stackPointer > 0)
        {
          throw new dbexcpException(70000,
              new Object[]
              { String.valueOf(replicationErrorArg) });
        }
        else
        {
          break;
        }
      }

      collectRecord(backLog);

      // Example with listSize 6007: once 24028 entries are stacked, the backward walk stops. The
      // rest of the transaction is then read forward from its first LSN up to the LSN on the stack
      // top, and popping continues downward from there.
      if (stackPointer == mediumListSize)
      {
        if (txnLSN != null)
        {
          // The forward pass meets rows before the compensation logs that undo them, so those
          // rows' LSNs are gathered first by continuing the backward walk.
          loadCompensatedLSNs();
        }
        backwardEnum.releaseResources();
        backwardEnum = null;
        // The forward pass rebuilds the include flag from the replication logs it meets, starting
        // from false.
        replicationInclude = false;
        forwardEnum = logManager.getForwardEnumeratorFrom(
            (walLSN) txnFirstLSN.get(currentRecord.getTransactionId()), true);
        break;
      }
    }
    }
    finally
    {
      // Closes the backward enumerator on every exit, including the exception above.
      if (backwardEnum != null)
      {
        backwardEnum.releaseResources();
        backwardEnum = null;
      }
    }
  }

  private void collectRecord(walLogRecord backLog)
      throws dbexcpException
  {
    tableLog logRecord = null;

    if ((logRecord = readRowLog(backLog, true)) != null)
    {
      // Skip when the transaction name matched but replication is not included
      if (!includeBoundaries)
      {
        if (filterMatched && !replicationInclude)
        {
          return;
        }
      }

      // Update compensation count
      if (logRecord.isCompensationLog())
      {
        // Walking backward, a compensation log is met before the row log it undoes, and each one
        // makes the next row log be dropped. Example: R1, R2, C (C undoing R2) in forward order
        // are met as C, R2, R1. C raises the depth to 1, R2 lowers it to 0 and is dropped, and R1
        // is kept.
        compensationDepth++;
        return;
      }
      else if (compensationDepth > 0)
      {
        compensationDepth--;
        return;
      }

      // Add log to list
      if (pendingRecords.size() == 0)
      {
        pendingRecords.addElement(currentRecord);
        stackPointer++;
      }

      // Indices up to listSize keep the parsed log; deeper ones keep only its LSN and are re-read
      // when popped, so at most listSize parsed logs are held.
      if (stackPointer < listSize)
      {
        pendingRecords.addElement(logRecord);
      }
      else
      {
        pendingRecords.addElement(logRecord.getLSN());
      }

      stackPointer++;
      lastRecordLSN = logRecord.getLSN();
    }
    else
    {
      if (includeBoundaries)
      {
        // With boundaries, replication begin and end markers are stacked like row logs, so they
        // are replayed in order while popping.
        if (isReplicationMarker(backLog))
        {
          if (stackPointer < listSize)
          {
            pendingRecords.addElement(backLog);
          }
          else
          {
            pendingRecords.addElement(backLog.getLSN());
          }
          ++stackPointer;
        }
      }
      else
      {
        // Without boundaries, a replication log's end-include flag governs the row logs met after
        // it in this backward walk.
        applyReplicationFlag(backLog, false);
      }
    }
  }

  /*
  * Collect the LSNs of row logs undone by compensation logs
  * into a temporary LSN list.
  */
  private void loadCompensatedLSNs()
      throws dbexcpException
  {
    boolean beginReplScanAdded = false;
    String dbHome = getDatabaseHome();

    // The list holds up to largeListSize LSNs and is backed by a temp file under the database
    // home.
    lsnList = new replicationLSNList(largeListSize, fileTempFile.constructTempFile("repl", dbHome));

    tableLog logRecord = null;
    walLogRecord backLog = null;

    while (backwardEnum.hasMoreElements())
    {
      backLog = (walLogRecord) backwardEnum.nextElement();

      walLSN backLSN = backLog.getLSN();
      // Set once the walk has passed the transaction's first compensation log; after that, the
      // walk stops as soon as all open compensations are paired.
      if (txnLSN.compareTo(backLSN) > 0)
      {
        beginReplScanAdded = true;
      }

      if ((logRecord = readRowLog(backLog, true)) == null)
      {
        continue;
      }
      else if (logRecord.isCompensationLog())
      {
        compensationDepth++;
        continue;
      }
      else if (compensationDepth > 0)
      {
        compensationDepth--;
        // The undone row log's LSN is recorded so the forward pass skips it.
        lsnList.add(logRecord.getLSN());
        if (compensationDepth == 0)
        {
          if (beginReplScanAdded)
          {
            break;
          }
        }
      }
    }

    // This switches the list from adding to reading; LSNs are then returned one by one in ascending
    // order, the reverse of this backward walk, for the forward pass.
    lsnList.stopAddStartEnumerate();
  }

  /*
  * Read log for row data.
  * If include compensation logs, read undoredo or compensation or replication.
  */
  private tableLog readRowLog(walLogRecord backLog,
                              boolean includeCompensationLogs)
      throws dbexcpException
  {
    tableLog logRecord = null;

    boolean flag = false;

    // The backward walks pass true to see compensation logs; the forward pass passes false,
    // because undone rows are then excluded through lsnList.
    if (includeCompensationLogs)
    {
      flag = backLog.isRedoOrCompensationOrReplicationLog();
    }
    else
    {
      flag = backLog.isRedoOrReplicationLog();
    }

    if (backLog.isTableLogType() && flag)
    {
      // check to be included
      walLSN prevLSN = backLog.getLSN();
      // Example: with start 100 and initial 150, LSN 120 is excluded, while 100 and 160 are read.
      if (prevLSN.compareTo(initialLSN) > 0 ||
          prevLSN.compareTo(initialStartLSN) == 0)
      {
        logRecord = new tableLog(backLog);
        if (logRecord.isRowLog() && isTableTracked(logRecord))
        {
          return logRecord;
        }
      }
    }

    return null;
  }

  /*
  * Read log for compensation data.
  */
  private tableLog readCompensationLog(walLogRecord backLog)
      throws dbexcpException
  {
    tableLog logRecord = null;

    boolean flag = backLog.isCompensationLog();

    // Applies the same table and LSN filter as readRowLog, to compensation logs only.
    if (backLog.isTableLogType() && flag)
    {
      // check to be included
      walLSN prevLSN = backLog.getLSN();
      if (prevLSN.compareTo(initialLSN) > 0 ||
          prevLSN.compareTo(initialStartLSN) == 0)
      {
        logRecord = new tableLog(backLog);
        if (logRecord.isRowLog() && isTableTracked(logRecord))
        {
          return logRecord;
        }
      }
    }

    return null;
  }

  private void applyReplicationFlag(walLogRecord backLog,
                                    boolean isBeginFlag)
      throws dbexcpException
  {
    if (backLog.isReplicationLog())
    {
      replicationLog replLog = new replicationLog(backLog);
      // Begin-include is read on the forward and popping passes, end-include on the backward walk.
      if (isBeginFlag)
      {
        replicationInclude = replLog.isReplicationBeginInclude();
      }
      else
      {
        replicationInclude = replLog.isReplicationEndInclude();
      }
    }
  }

  /**
   * Look down on the stack to see if there is another log
   * operation for the row currently being read
   */
  private boolean advanceToPrevious()
      throws dbexcpException
  {
    boolean flag = true;

    // Stack mode pops the top entry, re-reading it from the log when it is held as an LSN.
    if (forwardEnum == null)
    {
      previousLog = currentLog;
      Object pending = pendingRecords.elementAt(stackPointer);
      if (includeBoundaries)
      {
        walLogRecord logRec = null;
        boolean isReplMarker = false;
        // Entries above listSize were stored as LSNs by collectRecord.
        if (stackPointer > listSize)
        {
          isReplMarker = true;
          logRec = logManager.getLogRec((walLSN) pending);
        }
        else
        {
          logRec = (walLogRecord) pending;
        }
        if (isReplicationMarker(logRec))
        {
          flag = false;
          applyReplicationFlag(logRec, true);
        }
        else if (isReplMarker)
        {
          currentLog = new tableLog(logRec);
        }
        else
        {
          currentLog = (tableLog) pending;
        }
      }
      else
      {
        if (stackPointer > listSize)
        {
          currentLog = new tableLog(
              logManager.getLogRec((walLSN) pending));
        }
        else
        {
          currentLog = (tableLog) pending;
        }
      }
      // Clearing pushedLog is enough here, because a pushed log stays on the stack.
      stackPointer--;
      pushedLog = null;
    }
    else
    {
      currentLog = nextForwardLog();
    }

    return flag;
  }

  /*
  * Add log back to the list
  */
  private void pushBackLog()
  {
    // Keep current log but go back to the previous

    pushedLog = currentLog;
    currentLog = previousLog;
    previousLog = null;

    if (forwardEnum == null)
    {
      // Undoes the pop so the same entry starts the next row.
      stackPointer++;
    }
  }

  /*
  * Get next log from forward enumerator
  */
  private tableLog nextForwardLog()
      throws dbexcpException
  {
    tableLog logRecord = null;

    // A log pushed back in forward mode is handed out again before reading on.
    if (pushedLog != null)
    {
      previousLog = currentLog;
      currentLog = pushedLog;
      pushedLog = null;
      return currentLog;
    }

    previousLog = currentLog;
    walLogRecord logRec = null;
    walLSN lsn = null;

    boolean nextOne = true;

    while (forwardEnum.hasMoreElements())
    {
      logRec = (walLogRecord) forwardEnum.nextElement();
      lsn = logRec.getLSN();

      // The forward log interleaves all transactions; only the one being emitted is used.
      if (logRec.getTransactionId() != currentRecord.getTransactionId())
      {
        continue;
      }

      if ((logRecord = readRowLog(logRec, false)) == null)
      {
        // Non-row records only update the include flag. With boundaries, a replication log at the
        // stack-top LSN is consumed so the stack moves past it.
        applyReplicationFlag(logRec, true);
        if (includeBoundaries)
        {
          if (logRec.isReplicationLog() &&
            (lsn.compareTo((walLSN) pendingRecords.elementAt(stackPointer)) == 0))
          {
            --stackPointer;
          }
        }
        continue;
      }

      if (!includeBoundaries)
      {
        if (filterMatched && !replicationInclude)
        {
          continue;
        }
      }

      // lsnList is read in ascending order alongside the forward log, so one look-ahead value is
      // enough; once the list is empty it is closed.
      if (lsnList != null)
      {
        if (nextListLSN == null)
        {
          nextListLSN = lsnList.nextLSN();
        }

        if (nextListLSN != null)
        {
          if (nextListLSN.equals(lsn))
          {
            nextListLSN = lsnList.nextLSN();
            continue;
          }
        }
        else
        {
          lsnList.close();
          lsnList = null;
          nextListLSN = null;
        }
      }

      // Reaching the stack-top LSN means the forward pass has caught up with the backward walk.
      // That entry is returned now, and later calls pop the stack. In forward mode stackPointer
      // stays above listSize, so the top entry is an LSN.
      if (lsn.compareTo((walLSN) pendingRecords.elementAt(stackPointer)) == 0)
      {
        stackPointer--;
        nextOne = false;
      }
      break;
    }

    if (nextOne == false)
    {
      forwardEnum.releaseResources();
      forwardEnum = null;
    }

    return logRecord;
  }

  /**
   * Update the list of transactions that need to be processed
   */
  private void releaseTxnStart()
      throws dbexcpException
  {
    txnFirstLSN.remove(currentRecord.getTransactionId());

    // While other transactions are open, the start moves to the oldest of their first LSNs;
    // otherwise it moves to this commit's LSN.
    if (txnFirstLSN.size() > 0)
    {
      newStartLSN = minFirstLSN();
    }
    else
    {
      newStartLSN = currentRecord.getLSN();
    }
  }

  private void releaseTxn(walLogRecord logRec)
  {
    txnFirstLSN.remove(logRec.getTransactionId());

    // The start moves only when no transaction remains open.
    if (txnFirstLSN.size() == 0)
    {
      newStartLSN = logRec.getLSN();
    }
  }

  /**
   * Get minimum LSN for all pending transactions
   */
  private walLSN minFirstLSN()
      throws dbexcpException
  {
    walLSN minLSN = null, nextLSN = null;

    for (collxnIEnumerator e = txnFirstLSN.elements(); e.hasMoreElements(); )
    {
      nextLSN = (walLSN) e.nextElement();

      // Returns null only for an empty map, which releaseTxnStart checks beforehand.
      if (minLSN == null)
      {
        minLSN = nextLSN;
      }
      else if (nextLSN.compareTo(minLSN) < 0)
      {
        minLSN = nextLSN;
      }
    }

    return minLSN;
  }

  private boolean isTableTracked(tableLog logRecord)
      throws dbexcpException
  {
    int tableControlId = logRecord.getCurrentControlPageId();
    for (int i=0; i<tablesInfo.size(); i++)
    {
      if ((((Integer)((collxnVector)tablesInfo.elementAt(i)).elementAt(3)).intValue())
          == tableControlId )
      {
        return true;
      }
    }
    return false;
  }

  private bufferRange currentTransactionName()
      throws dbexcpException
  {
    transxnLog txnLog = new transxnLog(currentRecord);
    return txnLog.getTransactionName();
  }

  private final boolean isReplicationMarker(walLogRecord backLog)
      throws dbexcpException
  {
    if (backLog.isReplicationLog())
    {
      replicationLog replLog = new replicationLog(backLog);
      if (replLog.isReplicationBeginInclude() || replLog.isReplicationEndInclude())
      {
        return true;
      }
    }
    return false;
  }

  private final boolean precedesStart(walLogRecord backLog)
  {
    walLSN prevLSN = backLog.getPreviousLSN();
    // A null or zero previous LSN marks the start of a chain and never counts as before the start.
    if ((prevLSN != null) && !prevLSN.isZero() &&
        (prevLSN.compareTo(initialStartLSN) < 0))
    {
      return true;
    }
    return false;
  }

  private static void initListSizes()
  {
    // 6007 is used only when no process properties are loaded; otherwise cache.size is used as
    // read. Example: 6007 gives 24028 and 48056.
    int ls = 6007;

    if (dbgaMain.getProcessIniProps() != null)
    {
      ls = dbgaMain.getProcessIniProps().getIntValue("cache.size");
    }

    listSize = ls;
    mediumListSize = ls*4;
    largeListSize = ls*8;
  }

  public final static void setListSize(int ls)
  {
    // Holds only until the next instance is built, because the constructor calls initListSizes.
    listSize = ls;
    mediumListSize = ls*4;
    largeListSize = ls*8;
  }

  private String getDatabaseHome()
  {
    String dbHome =
      sessionManager.getCurrentDatabase().getDbProps().getStrValue(
        "database.home");
    return dbHome;
  }

  public final static void resetListSize()
  {
    initListSizes();
  }

}
