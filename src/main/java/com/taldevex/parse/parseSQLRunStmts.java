package com.taldevex.parse;

import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;

// Parses and compiles the stored statements of triggers: their WHEN condition and their body.
public class parseSQLRunStmts
{
    public parseSQLRunStmts()
    {
    }

    // Parses a stored search condition into the given where clause.
    public parseSQLRunStmts(String searchCondition, commandWhere where, defArea area) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public commandInterface compileTriggerRunStmt(String sqlText, defArea area) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
