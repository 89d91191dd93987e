package com.taldevex.qexp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expParser;

// Parser of query expressions and boolean search conditions.
public abstract class qexpParser extends expParser
{
    public qexpInterface parseQueryExpression() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bexpInterface parseBoolExp() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
