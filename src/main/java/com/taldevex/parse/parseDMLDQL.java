package com.taldevex.parse;

import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpParser;

// Base of the parsers of data manipulation and query statements.
public abstract class parseDMLDQL extends qexpParser
{
    // Parses the statement and builds its command.
    public abstract void parseCommand() throws dbexcpException;

    // Registers the command being built in the compile context.
    protected void setCommand(commandInterface command)
    {
        getCompileContext().setCommand(command);
    }
}
