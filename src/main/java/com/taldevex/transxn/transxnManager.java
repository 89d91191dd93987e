package com.taldevex.transxn;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

// Transaction manager of a database: starts transactions and runs top actions on the current one.
// The current transaction is the one of the current session; the manager hands out transaction
// ids and keeps the list of the transactions still open.
public class transxnManager
{
    // next transaction id to hand out; id 0 marks records of no transaction
    private int nextTransactionId = 1;

    // transactions started and not yet ended
    private collxnVector activeTransactions = new collxnVector();

    private transxnXaManager xaManager = new transxnXaManager();

    /**
     * Each database has its own manager, so transaction ids and the open list are kept per
     * database, the one of the current session.
     */
    public static transxnManager getTxnManager()
    {
        return sessionManager.getCurrentDatabase().getTxnManager();
    }

    /**
     * Null when the thread has no current session, or the session has no transaction.
     */
    public transxnBase getCurrentTransaction()
    {
        session sess = sessionManager.getCurrentSession();
        if (sess == null)
            return null;
        return sess.getCurrentTransaction();
    }

    /**
     * Starts a transaction on the current session unless it already has one.
     */
    public void startTransaction()
    {
        session sess = sessionManager.getCurrentSession();
        // Without a session nothing starts, and a session already in a transaction keeps it, so
        // repeated calls start only one.
        if (sess == null || sess.getCurrentTransaction() != null)
            return;
        begin(new transxnBase(), sess);
    }

    /**
     * Starts a transaction on the current session if it has none.
     */
    public void condStartTransaction() throws dbexcpException
    {
        startTransaction();
    }

    // Gives the transaction its id and makes it the current transaction of the session.
    void begin(transxnBase txn, session sess)
    {
        // The id is set before the transaction joins the open list, and it becomes the session's
        // transaction only last.
        txn.begin(nextId(sess.getDatabase().getWalManager().getMaxTransactionId()), sess);
        synchronized (activeTransactions)
        {
            activeTransactions.addElement(txn);
        }
        sess.setCurrentTransaction(txn);
    }

    // The next id, above every id met in the log (ids stay unique across restarts).
    private synchronized int nextId(int maxLoggedId)
    {
        // Example: log maximum 41 and counter 5 gives id 42, then 43. A logged maximum of
        // Integer.MAX_VALUE is skipped because adding 1 would overflow.
        if (maxLoggedId >= nextTransactionId && maxLoggedId < Integer.MAX_VALUE)
            nextTransactionId = maxLoggedId + 1;
        int id = nextTransactionId++;
        // Handing out Integer.MAX_VALUE wraps the counter negative. Restarting at 1 keeps 0 and
        // negative ids from ever being handed out.
        if (nextTransactionId <= 0)
            nextTransactionId = 1;
        return id;
    }

    // Takes an ended transaction off the list of open ones.
    void removeTransaction(transxnBase txn)
    {
        synchronized (activeTransactions)
        {
            activeTransactions.removeElement(txn);
        }
    }

    /**
     * The transactions started and not yet ended (a copy).
     */
    public collxnVector getActiveTransactions()
    {
        collxnVector list = new collxnVector();
        // The copy is taken under the list's lock, so callers can walk it while other sessions
        // begin or end transactions.
        synchronized (activeTransactions)
        {
            for (int i = 0; i < activeTransactions.size(); i++)
                list.addElement(activeTransactions.elementAt(i));
        }
        return list;
    }

    public void setTopAction() throws dbexcpException
    {
        transxnBase txn = getCurrentTransaction();
        if (txn != null)
            txn.setTopAction();
    }

    public void endTopAction() throws dbexcpException
    {
        transxnBase txn = getCurrentTransaction();
        if (txn != null)
            txn.endTopAction();
    }

    /**
     * Flushes the pages the transaction wrote without log records, if any.
     */
    public void condFlushPages(transxnBase txn) throws dbexcpException
    {
        if (txn != null)
            txn.flushPages();
    }

    /**
     * Commits the current transaction, if there is one.
     */
    public void commit() throws dbexcpException
    {
        transxnBase txn = getCurrentTransaction();
        if (txn != null)
            txn.commit();
    }

    /**
     * Rolls the current transaction back, if there is one.
     */
    public void rollback() throws dbexcpException
    {
        transxnBase txn = getCurrentTransaction();
        if (txn != null)
            txn.rollback();
    }

    /**
     * Makes a transaction of id 0 the current transaction of the session, for work done after
     * a commit or at open that must never be undone: its log records belong to no transaction.
     * The transaction the session had is put back by endSystemTransaction.
     */
    public transxnBase startSystemTransaction()
    {
        session sess = sessionManager.getCurrentSession();
        transxnBase txn = new transxnBase();
        // With no session the transaction is still made and returned, but it becomes no one's
        // current transaction.
        txn.beginSystem(sess);
        if (sess != null)
            sess.setCurrentTransaction(txn);
        return txn;
    }

    /**
     * Ends a transaction made by startSystemTransaction: releases its locks and gives the session
     * its transaction back.
     */
    public void endSystemTransaction(transxnBase txn) throws dbexcpException
    {
        txn.endSystem();
    }

    /**
     * Takes up an XA branch that recovery found prepared in the log: it stays prepared, on no
     * connection, until the transaction manager commits or rolls it back.
     */
    public void restorePrepared(int txnId, transxnXid xid)
    {
        transxnBase txn = new transxnBase();
        // The logged id is kept and nextId is not called. The branch joins the open list, but the
        // session's current transaction is left as it was.
        txn.begin(txnId, sessionManager.getCurrentSession());
        synchronized (activeTransactions)
        {
            activeTransactions.addElement(txn);
        }
        txn.setXABase(xid);
        xaManager.setPrepared(txn);
    }

    public transxnXaManager getXAManager()
    {
        return xaManager;
    }
}
