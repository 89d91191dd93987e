package com.taldevex.auser;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// ALTER USER command.
public class auserCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Name of the user being altered.
    public String getUserName()
    {
        throw new UnsupportedOperationException("gap");
    }
}
