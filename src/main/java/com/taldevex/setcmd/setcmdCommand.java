package com.taldevex.setcmd;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// SET command, which changes a session or database option.
public class setcmdCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCommandId()
    {
        return 28;
    }

    // The option being set.
    public int getSetOption()
    {
        throw new UnsupportedOperationException("gap");
    }

    // The new value of the option.
    public Object getOptionValue()
    {
        throw new UnsupportedOperationException("gap");
    }
}
