package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Greater than or equals (>=) comparison of two operands.
public class bexpGreaterThanOrEquals extends bexpPredicate
{
    public bexpGreaterThanOrEquals()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_LESS_THAN;
    }

    public int getRelationalOperator()
    {
        return BEXP_GREATER_THAN_OR_EQUALS;
    }

    // The complementary comparison over the same operands.
    public bexpInterface not() throws dbexcpException
    {
        return generateNot(new bexpLessThan());
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        // Zero counts as a match; the complement < takes exactly the negative results, so the two
        // never both hold.
        return cmpResult >= 0;
    }
}
