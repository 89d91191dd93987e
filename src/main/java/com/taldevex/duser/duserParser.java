package com.taldevex.duser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// DROP USER name and DROP ROLE name; DROP and USER (or ROLE) are consumed already.
public class duserParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        duserCommand command = new duserCommand();
        setCommand(command);
        // Any current token type other than KW_USER makes this a role drop.
        command.setRole(parseCurrentToken().getType() != parseConstants.KW_USER);
        command.setName(parseIdentifier().getStringValue());
    }
}
