package com.taldevex.transxn;

import com.taldevex.collxn.collxnVector;

// Keeps the XA transactions of a database.
public class transxnXaManager
{
    // XA transactions not yet committed or rolled back
    private collxnVector xaTransactions = new collxnVector();

    /**
     * The XA transactions still open, or null when there are none.
     */
    public synchronized collxnVector getTxnList()
    {
        if (xaTransactions.size() == 0)
            return null;
        collxnVector list = new collxnVector();
        for (int i = 0; i < xaTransactions.size(); i++)
            list.addElement(xaTransactions.elementAt(i));
        return list;
    }

    synchronized void addTransaction(transxnBase txn)
    {
        if (!xaTransactions.contains(txn))
            xaTransactions.addElement(txn);
    }

    synchronized void removeTransaction(transxnBase txn)
    {
        xaTransactions.removeElement(txn);
    }
}
