package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// NOT of a boolean operand.
public class bexpNot extends bexpUnaryBoolOp
{
    public int getComplimentOperator()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRelationalOperator()
    {
        return BEXP_NOT;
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
