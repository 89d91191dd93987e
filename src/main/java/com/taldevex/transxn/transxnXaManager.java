package com.taldevex.transxn;

import com.taldevex.collxn.collxnVector;

// Keeps the XA transactions of a database.
public class transxnXaManager
{
    // XA transactions not yet committed or rolled back
    private collxnVector xaTransactions = new collxnVector();

    // those of them that are prepared
    private collxnVector preparedTransactions = new collxnVector();

    /**
     * The XA transactions still open, or null when there are none.
     */
    public synchronized collxnVector getTxnList()
    {
        // Null, not an empty list, when no XA transaction is open. Otherwise this is a copy taken
        // under the manager's lock.
        if (xaTransactions.size() == 0)
            return null;
        collxnVector list = new collxnVector();
        for (int i = 0; i < xaTransactions.size(); i++)
            list.addElement(xaTransactions.elementAt(i));
        return list;
    }

    synchronized void addTransaction(transxnBase txn)
    {
        // A transaction is listed at most once.
        if (!xaTransactions.contains(txn))
            xaTransactions.addElement(txn);
    }

    synchronized void removeTransaction(transxnBase txn)
    {
        // Ending a branch drops it from both lists, prepared or not.
        xaTransactions.removeElement(txn);
        preparedTransactions.removeElement(txn);
    }

    /**
     * The XA transaction of the branch with the xid, or null.
     */
    public synchronized transxnBase findTransaction(transxnXid xid)
    {
        for (int i = 0; i < xaTransactions.size(); i++)
        {
            transxnBase txn = (transxnBase) xaTransactions.elementAt(i);
            // The xid must not be null. Branches are matched by transxnXid.equals, not by
            // identity.
            if (xid.equals(txn.getXABase()))
                return txn;
        }
        return null;
    }

    public synchronized void setPrepared(transxnBase txn)
    {
        preparedTransactions.addElement(txn);
    }

    public synchronized boolean isPrepared(transxnBase txn)
    {
        return preparedTransactions.contains(txn);
    }

    /**
     * The xids of the prepared branches.
     */
    public synchronized transxnXid[] getPreparedXids()
    {
        transxnXid[] xids = new transxnXid[preparedTransactions.size()];
        for (int i = 0; i < xids.length; i++)
            xids[i] = (transxnXid) ((transxnBase) preparedTransactions.elementAt(i)).getXABase();
        return xids;
    }
}
