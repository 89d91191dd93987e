package com.taldevex.strxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// START TRANSACTION [mode [, mode ...]], a mode being ISOLATION LEVEL {READ UNCOMMITTED |
// READ COMMITTED | REPEATABLE READ | SERIALIZABLE} or READ ONLY or READ WRITE; START is
// consumed already. SET TRANSACTION reads its modes here too.
public class strxnParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        strxnCommand command = new strxnCommand();
        setCommand(command);
        parseMandatoryTerm(parseConstants.KW_TRANSACTION);
        int[] modes = parseTransactionModes();
        command.setIsolation(modes[0]);
        command.setAccessMode(modes[1]);
    }

    // The isolation level and access mode given (-1 for one not given).
    public int[] parseTransactionModes() throws dbexcpException
    {
        // Index 0 holds the isolation level and index 1 the access mode; -1 in either leaves the
        // session's value.
        int[] modes = {-1, -1};
        int next = parsePeekToken().getType();
        // A statement that ends right after TRANSACTION returns both -1 without reading a mode.
        if (next == parseConstants.END_OF_TEXT || next == parseConstants.OP_SEMICOLON)
        {
            return modes;
        }
        // Modes are comma separated. A later mode of the same kind overrides an earlier one, so
        // READ ONLY, READ WRITE gives access mode 2.
        do
        {
            if (parseOptionalWord("ISOLATION"))
            {
                parseMandatoryTerm(parseConstants.KW_LEVEL);
                modes[0] = parseIsolationLevel();
            }
            else
            {
                // Anything but ISOLATION has to be READ followed by ONLY or WRITE.
                parseMandatoryTerm(parseConstants.KW_READ);
                if (parseOptionalTerm(parseConstants.KW_ONLY))
                {
                    modes[1] = 1;
                }
                else
                {
                    parseMandatoryTerm(parseConstants.KW_WRITE);
                    modes[1] = 2;
                }
            }
        }
        while (parseOptionalTerm(parseConstants.OP_COMMA));
        return modes;
    }

    private int parseIsolationLevel() throws dbexcpException
    {
        if (parseOptionalWord("SERIALIZABLE"))
        {
            return 1;
        }
        // REPEATABLE must be followed by READ.
        if (parseOptionalWord("REPEATABLE"))
        {
            parseMandatoryTerm(parseConstants.KW_READ);
            return 2;
        }
        // Without SERIALIZABLE or REPEATABLE, READ must follow; then UNCOMMITTED gives 3 and
        // COMMITTED gives 4.
        parseMandatoryTerm(parseConstants.KW_READ);
        if (parseOptionalWord("UNCOMMITTED"))
        {
            return 3;
        }
        if (!parseOptionalWord("COMMITTED"))
        {
            errorUnexpected("COMMITTED");
        }
        return 4;
    }
}
