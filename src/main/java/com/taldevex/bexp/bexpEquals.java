package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Equality comparison of two operands.
public class bexpEquals extends bexpPredicate
{
    public int getComplimentOperator()
    {
        return BEXP_NOT_EQUALS;
    }

    public int getRelationalOperator()
    {
        return BEXP_EQUALS;
    }

    public bexpInterface not() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
