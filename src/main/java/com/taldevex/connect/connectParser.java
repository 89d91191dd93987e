package com.taldevex.connect;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// CONNECT TO database USER name [USING password]; CONNECT is consumed already.
public class connectParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        connectUserCommand command = new connectUserCommand();
        setCommand(command);
        parseMandatoryTerm(parseConstants.KW_TO);
        // Database and user names are identifiers.
        command.setDatabaseName(parseIdentifier().getStringValue());
        parseMandatoryTerm(parseConstants.KW_USER);
        command.setUserName(parseIdentifier().getStringValue());
        // Without USING the command keeps its empty password.
        if (parseOptionalTerm(parseConstants.KW_USING))
        {
            // The password is parsed as an identifier too, not as a string literal.
            command.setPassword(parseIdentifier().getStringValue());
        }
    }
}
