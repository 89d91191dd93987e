package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseDDL;

// Parser of ROLLBACK [WORK]; ROLLBACK is consumed when it starts.
public class transxnRollbackParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        setCommand(new transxnRollbackCommand());
        // WORK may follow ROLLBACK and changes nothing.
        parseOptionalTerm(parseConstants.KW_WORK);
    }
}
