package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;

// OR of two boolean operands, in three-valued logic: TRUE if either is TRUE, else UNKNOWN if
// either is UNKNOWN, else FALSE.
public class bexpOr extends bexpPredicate
{
    public bexpOr()
    {
        setData(bexpTruth.newResult());
    }

    public int getComplimentOperator()
    {
        return BEXP_AND;
    }

    public int getRelationalOperator()
    {
        return BEXP_OR;
    }

    // NOT (a OR b) is (NOT a) AND (NOT b).
    public bexpInterface not() throws dbexcpException
    {
        bexpAnd andNode = new bexpAnd();
        andNode.setData(getData());
        andNode.setCorrelationName(getCorrNameToken());
        andNode.addOperand(bexpTruth.negate(getOperand(0)));
        andNode.addOperand(bexpTruth.negate(getOperand(1)));
        return andNode;
    }

    // OR compares nothing; its operands give the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "OR has no comparison result");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        dtBoolean result = bexpTruth.resultOf(this);
        int left = bexpTruth.truthOf(getOperand(0));
        int right = bexpTruth.truthOf(getOperand(1));
        int truth;
        if (left == bexpTruth.TRUE || right == bexpTruth.TRUE)
        {
            truth = bexpTruth.TRUE;
        }
        else if (left == bexpTruth.UNKNOWN || right == bexpTruth.UNKNOWN)
        {
            truth = bexpTruth.UNKNOWN;
        }
        else
        {
            truth = bexpTruth.FALSE;
        }
        bexpTruth.set(result, truth);
    }
}
