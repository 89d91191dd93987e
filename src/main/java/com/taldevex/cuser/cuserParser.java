package com.taldevex.cuser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

// CREATE USER name [PASSWORD password] [DEFAULT ROLE role] and CREATE ROLE name; CREATE and
// USER (or ROLE) are consumed already.
public class cuserParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        // The current token is the USER or ROLE already consumed. Anything but USER is taken as
        // ROLE.
        if (parseCurrentToken().getType() != parseConstants.KW_USER)
        {
            cuserRoleCommand command = new cuserRoleCommand();
            setCommand(command);
            command.setRoleName(parseIdentifier().getStringValue());
            return;
        }
        cuserCommand command = new cuserCommand();
        setCommand(command);
        // Only the user name and password go through userInfo. The role name and the default role
        // keep their case as parsed.
        command.setUserName(new defUserName(null, userInfo(parseIdentifier())));
        // PASSWORD and ROLE are matched as words, not keywords.
        if (parseOptionalWord("PASSWORD"))
        {
            command.setPassword(userInfo(parseIdentifier()));
        }
        if (parseOptionalTerm(parseConstants.KW_DEFAULT))
        {
            if (!parseOptionalWord("ROLE"))
            {
                errorUnexpected("ROLE");
            }
            command.setDefaultRoleName(new defUserName(null, parseIdentifier()));
        }
    }

    // A user name or password as a connect takes it: upper case when the setting
    // connection.convertUserInfoToUppercase is on.
    public static parseToken userInfo(parseToken token)
    {
        // The process settings must be built before this; getProcessIniProps does not build them.
        // The built-in default of this setting is true.
        if (dbgaMain.getProcessIniProps().getBooleanValue("connection.convertUserInfoToUppercase"))
        {
            // The new token carries only the upper-cased text.
            return new parseToken(token.getStringValue().toUpperCase());
        }
        return token;
    }
}
