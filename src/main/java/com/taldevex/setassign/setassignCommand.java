package com.taldevex.setassign;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;

// SET assignment statement of a routine or trigger body.
public class setassignCommand extends commandDMLDQL
{
    // Columns whose assignment errors are deferred.
    private collxnVector deferErrors;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCommandId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDeferErrors(collxnVector columns)
    {
        this.deferErrors = columns;
    }
}
