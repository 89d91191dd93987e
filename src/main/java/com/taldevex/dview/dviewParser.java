package com.taldevex.dview;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

// Parser of DROP VIEW [schema .] name; DROP VIEW is consumed when it starts.
public class dviewParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dviewCommand command = new dviewCommand();
        // The command is set before the name is parsed, so it is already in place if name parsing
        // throws.
        setCommand(command);
        command.setViewName(parseDDLSchemaObjectName());
    }
}
