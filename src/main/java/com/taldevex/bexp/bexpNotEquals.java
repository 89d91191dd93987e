package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Inequality (<>) comparison of two operands.
public class bexpNotEquals extends bexpPredicate
{
    public bexpNotEquals()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_EQUALS;
    }

    public int getRelationalOperator()
    {
        return BEXP_NOT_EQUALS;
    }

    // The complementary comparison over the same operands.
    public bexpInterface not() throws dbexcpException
    {
        return generateNot(new bexpEquals());
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        // A nonzero comparison of either sign means unequal.
        return cmpResult != 0;
    }
}
