package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// Parser of COMMIT [WORK]; COMMIT is consumed when it starts.
public class transxnCommitParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        setCommand(new transxnCommitCommand());
        // WORK is optional and changes nothing, so COMMIT and COMMIT WORK build the same command.
        parseOptionalTerm(parseConstants.KW_WORK);
    }
}
