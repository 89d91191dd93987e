package com.taldevex.auser;

import com.taldevex.cuser.cuserParser;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// ALTER USER name [PASSWORD password] [DEFAULT ROLE role | NONE]; ALTER USER is consumed
// already.
public class auserParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        auserCommand command = new auserCommand();
        setCommand(command);
        // The user name and password both go through cuserParser.userInfo; the role name is taken
        // as parsed.
        command.setUserName(cuserParser.userInfo(parseIdentifier()).getStringValue());
        if (parseOptionalWord("PASSWORD"))
        {
            command.setPassword(cuserParser.userInfo(parseIdentifier()).getStringValue());
        }
        if (parseOptionalTerm(parseConstants.KW_DEFAULT))
        {
            if (!parseOptionalWord("ROLE"))
            {
                errorUnexpected("ROLE");
            }
            // The role may be the identifier NONE, which the command takes as no default role.
            command.setDefaultRoleName(parseIdentifier().getStringValue());
        }
    }
}
