package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.lock.lockManager;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

// A transaction: isolation, top actions, deferred page frees, constraint mode and counters.
//
// The log records of a transaction form a chain through their previous LSN; the WAL manager keeps
// the first and last LSN of each unfinished transaction by id. A top action remembers the last
// LSN at its start, and the record that ends it carries that LSN as its undo-next LSN, so a
// rollback skips the records inside it. Rollback undoes the chain through the recovery manager
// and then writes the rollback record; commit writes the commit record and forces the log.
public class transxnBase
{
    // transaction states (getTRNState)
    static final int TRN_ACTIVE = 0;
    static final int TRN_ROLLINGBACK = 1;
    static final int TRN_COMMITTING = 2;
    static final int TRN_ENDED = 3;

    // highest trigger nesting allowed
    static final int MAX_TRIGGER_RECURSION = 16;

    private int transactionId;
    private session session;
    private database database;
    private int state;
    private int isolationLevel;
    private boolean readOnly;
    private Object xaBase;

    // the session's transaction while this one (of id 0) is current
    private transxnBase outerTransaction;

    // LSN returned by the last setStmtBeginLSN
    private walLSN stmtBeginLSN;

    // LSNs at the start of the open top actions, innermost last
    private collxnVector topActions = new collxnVector();

    // first page of the page chain freed when the transaction commits, 0 for none
    private int deferPageId;

    // pages written without log records, flushed before the commit record
    private collxnVector flushPages = new collxnVector();

    // space release entries of the lobs deleted in this transaction
    private collxnVector lobFreeList = new collxnVector();

    private bufferRange transactionName;
    private int constraintMode = -1;
    private collxnIntToIntHashtable constraintModeHash;
    private boolean alterFlag;
    private int updateCount;
    private int triggerRecursionCount;

    /**
     * A new object counts as ended until begin or beginSystem runs, so commit and rollback on it
     * do nothing.
     */
    public transxnBase()
    {
        state = TRN_ENDED;
    }

    /**
     * Starts this transaction on the current session.
     */
    public void execute() throws dbexcpException
    {
        // A session runs one transaction at a time; a second start fails with 25402.
        session sess = sessionManager.getCurrentSession();
        if (sess.getCurrentTransaction() != null)
            throw new dbexcpException(25402, new Object[] { "Cannot start a transaction" });
        sess.getDatabase().getTxnManager().begin(this, sess);
    }

    // Called by the transaction manager when the transaction starts.
    void begin(int id, session sess)
    {
        transactionId = id;
        session = sess;
        database = sess.getDatabase();
        state = TRN_ACTIVE;
        // Isolation, the read-only flag and the constraint mode are taken from the session at
        // start.
        isolationLevel = sess.getIsolation();
        readOnly = sess.isReadOnly();
        constraintMode = sess.getSetConstraintMode();
        constraintModeHash = sess.getSetConstraintModeHash();
        // The property becomes the name only when it is a non-null bufferRange, and it is held as
        // is rather than through makeCopy as in setTransactionName; otherwise transactionName
        // keeps its value.
        Object name = sess.getProperty(8);
        if (name instanceof bufferRange && !((bufferRange) name).isNull())
            transactionName = (bufferRange) name;
    }

    // Starts this object as a transaction of id 0 on the session, remembering the session's
    // transaction (see transxnManager.startSystemTransaction).
    void beginSystem(session sess)
    {
        if (sess != null)
        {
            outerTransaction = sess.getCurrentTransaction();
            begin(0, sess);
        }
        else
        {
            state = TRN_ACTIVE;
            database = sessionManager.getCurrentDatabase();
        }
    }

    // Ends a transaction of id 0: releases its locks and puts back the session's transaction.
    void endSystem() throws dbexcpException
    {
        state = TRN_ENDED;
        if (database != null && database.getLockManager() != null)
            database.getLockManager().releaseAllLocks(this);
        // The outer transaction is restored only while this one is still current, so a session
        // that has moved on is left alone.
        if (session != null && session.getCurrentTransaction() == this)
            session.setCurrentTransaction(outerTransaction);
        outerTransaction = null;
    }

    public void setSession(session session)
    {
        this.session = session;
        if (session != null)
            database = session.getDatabase();
    }

    public session getSession()
    {
        return session;
    }

    public int getTransactionId()
    {
        return transactionId;
    }

    public int getTRNState()
    {
        return state;
    }

    public int getIsolationLevel()
    {
        return isolationLevel;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    // Internal level 3 is read uncommitted.
    public boolean isDirtyRead()
    {
        return isolationLevel == 3;
    }

    // Internal level 1 is serializable.
    public boolean isSerializable()
    {
        return isolationLevel == 1;
    }

    // Internal level 2 is repeatable read.
    public boolean isRepeatableReadOrHigher()
    {
        // Serializable also counts as repeatable read or higher; level 3 and any other level give
        // false.
        return isolationLevel == 1 || isolationLevel == 2;
    }

    public Object getXABase()
    {
        return xaBase;
    }

    // Ties this transaction to an XA branch; the XA manager lists it until it ends.
    public void setXABase(Object xaBase)
    {
        this.xaBase = xaBase;
        // Without a database the branch is stored but not listed with the XA manager.
        if (xaBase != null && database != null)
            database.getTxnManager().getXAManager().addTransaction(this);
    }

    ////////////// log chain //////////////

    /**
     * LSN of the last log record of this transaction, or null if it has written none; the WAL
     * manager keeps the chain.
     */
    public walLSN getLastLSN()
    {
        return getWalManager().getTransactionLastLSN(transactionId);
    }

    // LSN of the first log record of this transaction, or null.
    public walLSN getFirstLSN()
    {
        return getWalManager().getTransactionFirstLSN(transactionId);
    }

    /**
     * Returns the lower of the given LSN and the first LSN of this transaction; a null argument
     * counts as higher than any LSN.
     */
    public walLSN getMinimumLSN(walLSN lsn)
    {
        // If first is invalid, the argument is returned, null included. If the argument is null,
        // or first compares lower, first is returned. Otherwise the argument is returned.
        walLSN first = getFirstLSN();
        if (!isValidLSN(first))
            return lsn;
        if (lsn == null || first.compareTo(lsn) < 0)
            return first;
        return lsn;
    }

    /**
     * Marks the start of a statement and returns the LSN to roll back to if it fails; the zero
     * LSN when the transaction has no log record yet.
     */
    public synchronized walLSN setStmtBeginLSN() throws dbexcpException
    {
        walLSN last = getLastLSN();
        // A null LSN, a zero LSN or one in file 0 counts as none (see isValidLSN).
        stmtBeginLSN = isValidLSN(last) ? last : walLSN.m_ZeroLSN;
        return stmtBeginLSN;
    }

    public synchronized walLSN getStmtBeginLSN()
    {
        return stmtBeginLSN;
    }

    public byte getGrantedTableLockMode(int tableId)
    {
        return lockManager.getLockManager().getTableLockMode(this, tableId);
    }

    ////////////// top actions //////////////

    // LSN at the start of the innermost open top action, or null when none is open.
    public synchronized walLSN getTopActionLSN()
    {
        if (topActions.size() == 0)
            return null;
        return (walLSN) topActions.lastElement();
    }

    /**
     * Opens a top action: once it has ended, a rollback skips its records.
     */
    public synchronized void setTopAction() throws dbexcpException
    {
        walLSN last = getLastLSN();
        // Pushes the zero LSN when nothing is logged yet, so the top action still has an entry to
        // pop.
        topActions.addElement(isValidLSN(last) ? last : walLSN.m_ZeroLSN);
    }

    /**
     * Ends the innermost top action with a compensation record whose undo-next LSN is the last
     * LSN at its start. Nothing is written when the top action wrote no record.
     */
    public void endTopAction() throws dbexcpException
    {
        walLSN start = popTopAction();
        // No record is written when no top action is open, or when the last LSN has not moved
        // since its start; two invalid LSNs count as equal (see sameLSN).
        if (start == null || sameLSN(start, getLastLSN()))
            return;
        transxnLog log = new transxnLog();
        log.setUndoNextLSN(start);
        log.writeEndTopActionLog(this);
    }

    /**
     * Ends the innermost top action with the given record, written for the page given with the
     * record type and data given, and with the last LSN at the start of the top action as its
     * undo-next LSN. A record with data is undoable (its data tells how); one without data is
     * redo only.
     */
    public void endTopAction(walLogRecord log, cacheCorePage page, byte recType,
        bufferRange data) throws dbexcpException
    {
        walLSN start = popTopAction();
        // With no open top action the record keeps whatever undo-next LSN it already had.
        if (start != null)
            log.setUndoNextLSN(start);
        if (data != null)
            log.setBufferRange(data);
        else if (log.getBufferRange() == null)
            log.setBufferRange(new bufferRange(new byte[0]));
        log.writeLog(data != null ? walConstants.WAL_REDOUNDO : walConstants.WAL_REDO, recType,
            page, this);
    }

    /**
     * Shared by both forms of endTopAction; the pop is synchronized, and the write that follows it
     * is not.
     */
    private synchronized walLSN popTopAction()
    {
        if (topActions.size() == 0)
            return null;
        walLSN start = (walLSN) topActions.lastElement();
        topActions.removeElementAt(topActions.size() - 1);
        return start;
    }

    ////////////// deferred page frees and unlogged pages //////////////

    // First page of the chain deferred to the end of this transaction, 0 if none.
    public synchronized int getDeferPageId(int pageId) throws dbexcpException
    {
        return deferPageId;
    }

    public synchronized void setDeferPageId(int pageId) throws dbexcpException
    {
        // Replaces any chain set before, since only one chain is kept per transaction.
        deferPageId = pageId;
    }

    // A page written without log records; it is flushed before the transaction commits.
    public synchronized void addFlushPage(int pageId) throws dbexcpException
    {
        // Each page is listed once, however often it is added.
        Integer id = new Integer(pageId);
        if (!flushPages.contains(id))
            flushPages.addElement(id);
    }

    public void addFlushLobPage(int pageId) throws dbexcpException
    {
        addFlushPage(pageId);
    }

    public synchronized void addToLobPageFreeList(syscatIntSpaceRel spaceRel) throws dbexcpException
    {
        // Entries are released in the order they were added, after the commit record (see
        // freeDeferredPages).
        lobFreeList.addElement(spaceRel);
    }

    // Flushes the pages registered by addFlushPage and clears the list.
    void flushPages() throws dbexcpException
    {
        collxnVector pages;
        // The list is swapped out under the lock, so pages added during the flush go to the next
        // one. An empty list returns before any log write.
        synchronized (this)
        {
            if (flushPages.size() == 0)
                return;
            pages = flushPages;
            flushPages = new collxnVector();
        }
        // the log records the pages carry must be on disk before the pages
        getWalManager().writeAllLogRecords(true);
        cacheManager.getCacheManager().flushDirtyBuffers(pages);
    }

    ////////////// names, modes and counters //////////////

    public synchronized void setTransactionName(bufferRange name) throws dbexcpException
    {
        if (name == null || name.isNull())
            transactionName = null;
        else
            transactionName = name.makeCopy();
    }

    public synchronized bufferRange getTransactionName()
    {
        return transactionName;
    }

    /**
     * Constraint id 0 sets the mode of all constraints and drops per-constraint modes; any other
     * id sets the mode of that constraint.
     */
    public synchronized void setConstraintMode(int constraintType, int mode)
    {
        if (constraintType == 0)
        {
            constraintMode = mode;
            constraintModeHash = null;
        }
        else
        {
            // Created on first use, so a null table means no per-constraint mode is set.
            if (constraintModeHash == null)
                constraintModeHash = new collxnIntToIntHashtable();
            constraintModeHash.put(constraintType, mode);
        }
    }

    public synchronized int getConstraintMode()
    {
        return constraintMode;
    }

    public synchronized collxnIntToIntHashtable getConstraintModeHash()
    {
        return constraintModeHash;
    }

    // Drops the constraint modes set in this transaction.
    public synchronized void clearDeferredConstraint() throws dbexcpException
    {
        // Goes back to -1, the field's value before begin.
        constraintMode = -1;
        constraintModeHash = null;
    }

    public synchronized void setAlterFlag(boolean alter)
    {
        alterFlag = alter;
    }

    public synchronized boolean getAlterFlag()
    {
        return alterFlag;
    }

    public synchronized void incrementUpdateCount(int rowCount)
    {
        updateCount += rowCount;
    }

    public synchronized int getUpdateCount()
    {
        return updateCount;
    }

    public synchronized void incrementTriggerRecursionCount() throws dbexcpException
    {
        // Allows 16 nested levels: the 17th increment throws 25703 and leaves the count at 16.
        if (triggerRecursionCount >= MAX_TRIGGER_RECURSION)
            throw new dbexcpException(25703);
        ++triggerRecursionCount;
    }

    public synchronized void decrementTriggerRecursionCount()
    {
        // Never drops below zero, so an extra decrement is ignored.
        if (triggerRecursionCount > 0)
            --triggerRecursionCount;
    }

    ////////////// commit and rollback //////////////

    /**
     * Commits: flushes the unlogged pages, writes the commit record and forces the log up to it,
     * frees the deferred page chain, releases the locks and ends the transaction.
     */
    public void commit() throws dbexcpException
    {
        // Committing an ended transaction does nothing, so a second commit is harmless.
        if (state == TRN_ENDED)
            return;
        // committed turns true once the commit record is forced; after that, a failure no longer
        // puts the state back to active.
        state = TRN_COMMITTING;
        boolean committed = false;
        try
        {
            // Pages written without log records cannot be rebuilt from the log, so they must reach
            // disk before the commit record.
            flushPages();
            // A transaction that wrote no record commits without writing one.
            if (isValidLSN(getLastLSN()))
            {
                transxnLog log = new transxnLog();
                walLSN commitLSN = log.writeCommitLog(this);
                // Forced up to the commit LSN before the transaction counts as committed.
                getWalManager().writeAllLogRecords(true, true, commitLSN);
            }
            committed = true;
            // If freeing fails, committed stays true: the exception propagates, the finally ends
            // the transaction, and the commit stands.
            freeDeferredPages();
        }
        catch (dbexcpException e)
        {
            if (!committed)
                state = TRN_ACTIVE;
            throw e;
        }
        finally
        {
            if (committed)
                end();
        }
    }

    /**
     * Prepares the XA branch of this transaction: the prepare record with its xid is forced to
     * the log, so that the branch outlives a restart (a branch that wrote nothing has no record).
     */
    public void prepare(transxnXid xid) throws dbexcpException
    {
        // Unlike commit, this neither checks nor changes the state, and the locks stay held.
        flushPages();
        if (isValidLSN(getLastLSN()))
        {
            walLSN prepareLSN = new transxnLog().writePrepareLog(this, xid);
            getWalManager().writeAllLogRecords(true, true, prepareLSN);
        }
        database.getTxnManager().getXAManager().setPrepared(this);
    }

    /**
     * Rolls the whole transaction back, writes the rollback record, releases the locks and ends
     * the transaction.
     */
    public void rollback() throws dbexcpException
    {
        if (state == TRN_ENDED)
            return;
        state = TRN_ROLLINGBACK;
        try
        {
            synchronized (this)
            {
                // Open top actions are dropped because the whole chain is undone.
                topActions.removeAllElements();
            }
            // With no records, nothing is undone and no rollback record is written.
            if (isValidLSN(getLastLSN()))
            {
                undo(null);
                transxnLog log = new transxnLog();
                log.writeRollbackLog(this);
            }
            // With alterFlag set, every cached definition is dropped, so none made in the rolled
            // back transaction outlives it.
            if (alterFlag)
                defCache.getDefCache().removeAllCache();
        }
        finally
        {
            // end runs even when undo fails, so the locks are released either way.
            end();
        }
    }

    /**
     * Undoes the records of this transaction written after the given LSN (a statement
     * rollback); the transaction stays open.
     */
    public void rollbackTo(walLSN lsn) throws dbexcpException
    {
        int oldState = state;
        state = TRN_ROLLINGBACK;
        try
        {
            synchronized (this)
            {
                topActions.removeAllElements();
            }
            undo(lsn);
        }
        finally
        {
            // The state is restored even on failure; the transaction stays open and keeps its
            // locks.
            state = oldState;
        }
    }

    // Undoes the records after lsn (null: all) through the recovery manager, which works on the
    // current transaction of the session; this one is made current meanwhile.
    private void undo(walLSN lsn) throws dbexcpException
    {
        session sess = session;
        transxnBase saved = null;
        // Swaps only when another transaction is current, and puts that one back even if the
        // rollback throws.
        boolean swapped = sess != null && sess.getCurrentTransaction() != this;
        if (swapped)
        {
            saved = sess.getCurrentTransaction();
            sess.setCurrentTransaction(this);
        }
        try
        {
            recoveryManager.getRecoveryManager().rollback(lsn);
        }
        finally
        {
            if (swapped)
                sess.setCurrentTransaction(saved);
        }
    }

    /**
     * Frees the page chain deferred to the end of the transaction and the lob pages deleted in
     * it. This runs after the commit record, under a transaction of id 0, so its records belong to
     * no transaction and are never undone.
     */
    private void freeDeferredPages() throws dbexcpException
    {
        int pageId;
        collxnVector lobEntries;
        synchronized (this)
        {
            // Taken and reset under the lock, so a second call finds nothing left to free.
            pageId = deferPageId;
            deferPageId = 0;
            lobEntries = lobFreeList;
            lobFreeList = new collxnVector();
        }
        // With nothing deferred, no system transaction is started.
        if (pageId == 0 && lobEntries.size() == 0)
            return;
        transxnManager txnMgr = database.getTxnManager();
        transxnBase freeTxn = txnMgr.startSystemTransaction();
        try
        {
            if (pageId != 0)
            {
                dpageDataPage page = dpageDataPage.getdPage(pageId);
                try
                {
                    spmgrSpaceManager.getSpaceManager().freePageChain(page);
                }
                finally
                {
                    // The page is released even when freeing the chain fails.
                    page.releasePage();
                }
            }
            for (int i = 0; i < lobEntries.size(); i++)
            {
                database.getSprelManager().releaseEntry((syscatIntSpaceRel) lobEntries.elementAt(i));
            }
        }
        finally
        {
            txnMgr.endSystemTransaction(freeTxn);
        }
    }

    // Releases the locks and takes the transaction off its session and manager.
    void end() throws dbexcpException
    {
        state = TRN_ENDED;
        // A transaction begun without a session may have no database; the current database is used
        // then.
        database db = database;
        if (db == null)
            db = sessionManager.getCurrentDatabase();
        if (db != null)
        {
            if (db.getLockManager() != null)
                db.getLockManager().releaseAllLocks(this);
            if (db.getTxnManager() != null)
            {
                db.getTxnManager().removeTransaction(this);
                if (xaBase != null)
                    db.getTxnManager().getXAManager().removeTransaction(this);
            }
        }
        // Cleared only while still current, so a session already on another transaction keeps it.
        if (session != null && session.getCurrentTransaction() == this)
            session.setCurrentTransaction(null);
    }

    boolean isEnded()
    {
        return state == TRN_ENDED;
    }

    private walManager getWalManager()
    {
        if (database != null)
            return database.getWalManager();
        return walManager.getWalManager();
    }

    static boolean isValidLSN(walLSN lsn)
    {
        // Null, zero and file-number-0 LSNs all mean no record.
        return lsn != null && !lsn.isZero() && lsn.getFileNumber() > 0;
    }

    private static boolean sameLSN(walLSN a, walLSN b)
    {
        // Two invalid LSNs count as the same; an invalid and a valid one count as different.
        if (!isValidLSN(a))
            return !isValidLSN(b);
        return a.equals(b);
    }
}
