package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

// Less than or equals (<=) comparison of two operands.
public class bexpLessThanOrEquals extends bexpPredicate
{
    public bexpLessThanOrEquals()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_GREATER_THAN;
    }

    public int getRelationalOperator()
    {
        return BEXP_LESS_THAN_OR_EQUALS;
    }

    // The complementary comparison over the same operands.
    public bexpInterface not() throws dbexcpException
    {
        return generateNot(new bexpGreaterThan());
    }

    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        // Zero and negative results match; the complement > takes exactly the positive ones.
        return cmpResult <= 0;
    }
}
