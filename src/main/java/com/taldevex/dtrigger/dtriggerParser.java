package com.taldevex.dtrigger;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

// Parser of DROP TRIGGER [schema .] name; DROP TRIGGER is consumed when it starts.
public class dtriggerParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dtriggerCommand command = new dtriggerCommand();
        // The command is set before the name is parsed, so it is already in place if name parsing
        // throws.
        setCommand(command);
        command.setTriggerName(parseDDLSchemaObjectName());
    }
}
