package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Greater than (>) comparison of two operands.
public class bexpGreaterThan extends bexpPredicate
{
    public bexpGreaterThan()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_LESS_THAN_OR_EQUALS;
    }

    public int getRelationalOperator()
    {
        return BEXP_GREATER_THAN;
    }

    // The complementary comparison over the same operands.
    public bexpInterface not() throws dbexcpException
    {
        return generateNot(new bexpLessThanOrEquals());
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        // Only a positive cmpResult matches; the complement <= takes zero and every negative
        // result.
        return cmpResult > 0;
    }
}
