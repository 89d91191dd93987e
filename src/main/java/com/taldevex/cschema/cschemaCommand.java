package com.taldevex.cschema;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUserName;

// CREATE SCHEMA command.
public class cschemaCommand extends commandDDL
{
    private defSchemaName schemaName;
    private defUserName authorization;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSchemaName(defSchemaName schemaName)
    {
        this.schemaName = schemaName;
    }

    // Sets the owner of the schema.
    public void setAuthorization(defUserName authorization)
    {
        this.authorization = authorization;
    }
}
