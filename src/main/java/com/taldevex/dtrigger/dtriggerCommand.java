package com.taldevex.dtrigger;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// DROP TRIGGER command.
public class dtriggerCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Drops the given trigger of the given table.
    public void execute(int tableId, int triggerId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
