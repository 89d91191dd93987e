package com.taldevex.transxn;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// COMMIT [WORK] statement: commits the current transaction.
public class transxnCommitCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        // Same action as transxnCommit: the transaction manager commits the current transaction.
        transxnManager.getTxnManager().commit();
    }

    public int getCommandId()
    {
        return 9;
    }
}
