package com.taldevex.strxn;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// START TRANSACTION command.
public class strxnCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
