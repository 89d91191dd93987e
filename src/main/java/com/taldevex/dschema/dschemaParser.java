package com.taldevex.dschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaName;
import com.taldevex.parse.parseDDL;

// Parser of DROP SCHEMA name [CASCADE | RESTRICT]; DROP SCHEMA is consumed when it starts.
public class dschemaParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        dschemaCommand command = new dschemaCommand();
        setCommand(command);
        // The schema name is one identifier, never schema-qualified, and CASCADE or RESTRICT may
        // follow it.
        command.setSchemaName(new defSchemaName(null, parseIdentifier()));
        command.setDropBehavior(parseDropBehavior());
    }
}
