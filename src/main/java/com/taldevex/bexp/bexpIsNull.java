package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;

// IS NULL test of one operand; never UNKNOWN.
public class bexpIsNull extends bexpUnaryBoolOp
{
    public bexpIsNull()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_IS_NOT_NULL;
    }

    public int getRelationalOperator()
    {
        return BEXP_IS_NULL;
    }

    public bexpInterface not() throws dbexcpException
    {
        // The test is two-valued, so its complement needs no UNKNOWN case.
        return generateNot(new bexpIsNotNull());
    }

    // The test compares nothing; the operand's null state gives the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "IS NULL has no comparison result");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        dtBoolean result = bexpTruth.resultOf(this);
        dtInterface data = getOperand(0).getData();
        // Missing data counts as null; the result is never UNKNOWN.
        result.setBooleanValue(data == null || data.isNull());
    }
}
