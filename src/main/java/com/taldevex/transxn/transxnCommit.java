package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;

// Commits the current transaction when executed.
public class transxnCommit extends transxnBase
{
    public void execute() throws dbexcpException
    {
        // Commits the manager's current transaction, which need not be this object.
        transxnManager.getTxnManager().commit();
    }
}
