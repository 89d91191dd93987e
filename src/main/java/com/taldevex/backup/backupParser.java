package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

/**
 * Parses the BACKUP statement (BACKUP is consumed already):
 *   BACKUP DATABASE [USING 'class'] [TO 'location'] [WITH ROLLFORWARD]
 *   BACKUP LOGS [TO 'location']
 *   BACKUP USING 'class' [TO 'parameter']
 */
public class backupParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        backupCommand command = new backupCommand();

        setCommand(command);

        if (parseOptionalWord("LOGS"))
        {
            // LOGS and DATABASE are tried first, so any other form must start with USING.
            command.setBackupType(backupCommand.TYPE_LOG);
        }
        else if (parseOptionalWord("DATABASE"))
        {
            if (parseOptionalTerm(parseConstants.KW_USING))
            {
                command.setUserToolsBackupImpl(parseString());
            }
        }
        else
        {
            parseMandatoryTerm(parseConstants.KW_USING);
            command.setBackupType(backupCommand.TYPE_USER_TOOLS);
            command.setUserToolsBackupImpl(parseString());
        }

        if (parseOptionalTerm(parseConstants.KW_TO))
        {
            command.setUserParam(parseString());
        }

        // Only a database backup takes WITH ROLLFORWARD; after LOGS or a bare USING, WITH is left
        // unparsed.
        if (command.backupType == backupCommand.TYPE_DATABASE &&
            parseOptionalTerm(parseConstants.KW_WITH))
        {
            if (!parseOptionalWord("ROLLFORWARD"))
            {
                errorUnexpected("ROLLFORWARD");
            }
            command.setRollForward(true);
        }
    }

    private String parseString() throws dbexcpException
    {
        // Peeks first, so a wrong token is reported before it is consumed.
        if (parsePeekToken().getType() != parseConstants.LIT_CHARACTER_STRING)
        {
            errorUnexpected("string");
        }
        return parseNextToken().getStringValue();
    }
}
