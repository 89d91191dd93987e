package com.taldevex.cschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

// Parser of CREATE SCHEMA name [AUTHORIZATION user]; CREATE SCHEMA is consumed when it starts.
// Without AUTHORIZATION the schema belongs to the user of the session.
public class cschemaParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        cschemaCommand command = new cschemaCommand();
        setCommand(command);
        command.setSchemaName(new defSchemaName(null, parseIdentifier()));
        parseToken owner;
        if (parseOptionalTerm(parseConstants.KW_AUTHORIZATION))
        {
            owner = parseIdentifier();
        }
        else
        {
            // The owner token is built from the session user's name, so both branches give
            // defUserName the same kind of token.
            owner = new parseToken(sessionManager.getCurrentSession().getUserName());
        }
        command.setAuthorization(new defUserName(null, owner));
    }
}
