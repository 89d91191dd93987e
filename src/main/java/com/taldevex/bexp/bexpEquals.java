package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Equality comparison of two operands.
public class bexpEquals extends bexpPredicate
{
    public bexpEquals()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_NOT_EQUALS;
    }

    public int getRelationalOperator()
    {
        return BEXP_EQUALS;
    }

    // The complementary comparison over the same operands.
    public bexpInterface not() throws dbexcpException
    {
        return generateNot(new bexpNotEquals());
    }

    /**
     * Zero from the operand comparison means equal; a nonzero value of either sign means not.
     */
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        return cmpResult == 0;
    }
}
