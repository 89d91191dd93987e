package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// IS NOT NULL test of one operand.
public class bexpIsNotNull extends bexpUnaryBoolOp
{
    public int getComplimentOperator()
    {
        return BEXP_IS_NULL;
    }

    public int getRelationalOperator()
    {
        return BEXP_IS_NOT_NULL;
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
