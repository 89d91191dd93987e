package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Less than (<) comparison of two operands.
public class bexpLessThan extends bexpPredicate
{
    public bexpLessThan()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_GREATER_THAN_OR_EQUALS;
    }

    public int getRelationalOperator()
    {
        return BEXP_LESS_THAN;
    }

    // The complementary comparison over the same operands.
    public bexpInterface not() throws dbexcpException
    {
        return generateNot(new bexpGreaterThanOrEquals());
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        // Only a negative cmpResult matches; zero and positive results go to the complement >=.
        return cmpResult < 0;
    }
}
