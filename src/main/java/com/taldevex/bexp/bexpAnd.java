package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;

// AND of two boolean operands, in three-valued logic: FALSE if either is FALSE, else UNKNOWN if
// either is UNKNOWN, else TRUE.
public class bexpAnd extends bexpPredicate
{
    public bexpAnd()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_OR;
    }

    public int getRelationalOperator()
    {
        return BEXP_AND;
    }

    // NOT (a AND b) is (NOT a) OR (NOT b).
    public bexpInterface not() throws dbexcpException
    {
        bexpOr orNode = new bexpOr();
        orNode.setData(getData());
        orNode.setCorrelationName(getCorrNameToken());
        orNode.addOperand(bexpTruth.negate(getOperand(0)));
        orNode.addOperand(bexpTruth.negate(getOperand(1)));
        return orNode;
    }

    // AND compares nothing; its operands give the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "AND has no comparison result");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        dtBoolean result = bexpTruth.resultOf(this);
        int left = bexpTruth.truthOf(getOperand(0));
        int right = bexpTruth.truthOf(getOperand(1));
        int truth;
        if (left == bexpTruth.FALSE || right == bexpTruth.FALSE)
        {
            truth = bexpTruth.FALSE;
        }
        else if (left == bexpTruth.UNKNOWN || right == bexpTruth.UNKNOWN)
        {
            truth = bexpTruth.UNKNOWN;
        }
        else
        {
            truth = bexpTruth.TRUE;
        }
        bexpTruth.set(result, truth);
    }
}
