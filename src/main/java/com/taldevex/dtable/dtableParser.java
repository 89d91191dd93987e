package com.taldevex.dtable;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

// Parser of DROP TABLE [schema .] name [CASCADE | RESTRICT]; DROP TABLE is consumed when it
// starts.
public class dtableParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dtableCommand command = new dtableCommand();
        setCommand(command);
        // The name may be unqualified; the command then resolves it in the session's current
        // schema when it runs.
        command.setTableName(parseDDLSchemaObjectName());
        command.setDropBehavior(parseDropBehavior());
    }
}
