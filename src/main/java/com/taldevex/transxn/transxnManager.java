package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

// Transaction manager of a database: starts transactions and runs top actions on the current one.
public class transxnManager
{
    public static transxnManager getTxnManager()
    {
        return sessionManager.getCurrentDatabase().getTxnManager();
    }

    public transxnBase getCurrentTransaction()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void startTransaction()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void condStartTransaction() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTopAction() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void endTopAction() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void condFlushPages(transxnBase txn) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public transxnXaManager getXAManager()
    {
        throw new UnsupportedOperationException("gap");
    }
}
