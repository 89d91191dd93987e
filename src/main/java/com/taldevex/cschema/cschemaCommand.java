package com.taldevex.cschema;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUserName;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;

// CREATE SCHEMA command.
public class cschemaCommand extends commandDDL
{
    private defSchemaName schemaName;
    private defUserName authorization;

    // Inserts the schema's row, owned by the authorization user, as cuserCommand does for users.
    public void execute() throws dbexcpException
    {
        String name = schemaName.getSchemaName().getStringValue();
        syscatSchemata schema = new syscatSchemata();
        schema.putSchemaName(name);
        // The id is taken from the catalog id counter before the insert, so a failed insert still
        // uses up an id.
        schema.putSchemaId(syscatHeaderPageStatic.incrementNextSystemCatalogId());
        schema.putOwnerId(syscatStatic.getUserId(authorization.getUserName().getStringValue()));
        // Empty codes mean none: ctableCommand.getCountryCode and getLanguageCode read an empty
        // code as null.
        schema.putCountryCode("");
        schema.putLanguageCode("");
        // A row the catalog refuses ends the command with an error that names the schema.
        if (schema.insertRow() == false)
        {
            throw new dbexcpException(25228, new Object[] {name});
        }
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
