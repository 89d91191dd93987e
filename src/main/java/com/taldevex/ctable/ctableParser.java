package com.taldevex.ctable;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

// Parser of CREATE TABLE.
public class ctableParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Tells whether a table constraint definition follows.
    protected boolean isConstraint() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
