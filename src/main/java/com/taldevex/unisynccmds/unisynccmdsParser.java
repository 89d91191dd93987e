package com.taldevex.unisynccmds;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

/**
 * Parses the synchronization commands (UNISYNC is consumed already):
 *   UNISYNC SNAPSHOT table [, table ...]
 *   UNISYNC UPDATE table [, table ...] FROM 'position'
 * The position is the one the last snapshot or update gave back.
 */
public class unisynccmdsParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        unisynccmdsCommand command = new unisynccmdsCommand();

        setCommand(command);

        parseToken kind = parsePeekToken();
        // SNAPSHOT is matched as a plain identifier, not a keyword. Any other word must be UPDATE.
        if (kind.getType() == parseConstants.ID_REGULAR && "SNAPSHOT".equals(kind.getStringValue()))
        {
            parseNextToken();
            command.setKind(unisynccmdsCommand.SNAPSHOT);
        }
        else
        {
            parseMandatoryTerm(parseConstants.KW_UPDATE);
            command.setKind(unisynccmdsCommand.UPDATE);
        }

        // At least one table is required, and commas separate further ones.
        do
        {
            command.addTable(parseSchemaObjectName());
        }
        while (parseOptionalTerm(parseConstants.OP_COMMA));

        if (command.isUnisyncNewUpdateCommand())
        {
            parseMandatoryTerm(parseConstants.KW_FROM);
            // Only a character string literal is taken as the position, such as the value a
            // snapshot's commit row or an update's boundary row gave back.
            if (parsePeekToken().getType() != parseConstants.LIT_CHARACTER_STRING)
            {
                errorUnexpected("position");
            }
            command.setPosition(parseNextToken().getStringValue());
        }
    }
}
