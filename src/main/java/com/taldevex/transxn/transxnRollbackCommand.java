package com.taldevex.transxn;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// ROLLBACK [WORK] statement: rolls the current transaction back.
public class transxnRollbackCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        // Does nothing when the session has no transaction.
        transxnManager.getTxnManager().rollback();
    }

    public int getCommandId()
    {
        return 40;
    }
}
