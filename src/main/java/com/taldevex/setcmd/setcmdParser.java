package com.taldevex.setcmd;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.strxn.strxnParser;

// SET PLANONLY {ON | OFF}, SET TRANSACTION mode [, mode ...], SET SCHEMA name,
// SET PATH name [, name ...] and SET ROLE {name | NONE}; SET is consumed already. Any other
// option is error 10025.
public class setcmdParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        setcmdCommand command = new setcmdCommand();
        setCommand(command);
        parseToken option = parseNextToken();
        // The name is used only for regular identifiers, so PLANONLY, PATH and ROLE are plain
        // words, not keywords.
        String name = option.getStringValue();
        // TRANSACTION and SCHEMA are keywords, so they are tested before the regular-identifier
        // check rejects every other token type.
        if (option.getType() == parseConstants.KW_TRANSACTION)
        {
            strxnParser modes = new strxnParser();
            // Shares this parser's compile context for the modes that follow.
            modes.setCompileContext(getCompileContext());
            command.setOption(setcmdCommand.TRANSACTION, modes.parseTransactionModes());
        }
        else if (option.getType() == parseConstants.KW_SCHEMA)
        {
            command.setOption(setcmdCommand.SCHEMA, parseIdentifier().getStringValue());
        }
        else if (option.getType() != parseConstants.ID_REGULAR)
        {
            throw new dbexcpException(10025);
        }
        else if (name.equals("PLANONLY"))
        {
            // ON is a keyword and OFF a plain word, hence the two different calls. Neither token
            // gives error 10025.
            boolean on = parseOptionalTerm(parseConstants.KW_ON);
            if (!on && !parseOptionalWord("OFF"))
            {
                errorUnexpected("ON or OFF");
            }
            command.setOption(setcmdCommand.PLANONLY, Boolean.valueOf(on));
        }
        else if (name.equals("PATH"))
        {
            collxnVector names = new collxnVector();
            // At least one name is required, and a trailing comma requires another identifier.
            do
            {
                names.addElement(parseIdentifier().getStringValue());
            }
            while (parseOptionalTerm(parseConstants.OP_COMMA));
            command.setOption(setcmdCommand.PATH, names);
        }
        else if (name.equals("ROLE"))
        {
            // NONE arrives as an ordinary identifier; setRole tests its text.
            command.setOption(setcmdCommand.ROLE, parseIdentifier().getStringValue());
        }
        else
        {
            throw new dbexcpException(10025);
        }
    }
}
