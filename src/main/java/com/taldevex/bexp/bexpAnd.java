package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// AND of two boolean operands.
public class bexpAnd extends bexpPredicate
{
    public int getComplimentOperator()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRelationalOperator()
    {
        return BEXP_AND;
    }

    public bexpInterface not() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
