package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;

// NOT of a boolean operand: UNKNOWN stays UNKNOWN.
public class bexpNot extends bexpUnaryBoolOp
{
    public bexpNot()
    {
        setData(bexpTruth.newResult());
    }

    // NOT has no complementary operator; its negation drops it.
    public int getComplimentOperator()
    {
        return BEXP_NO_COMPLIMENT_OPERATOR;
    }

    public int getRelationalOperator()
    {
        return BEXP_NOT;
    }

    // NOT (NOT a) is a; an operand that is no boolean expression gets a second NOT.
    public bexpInterface not() throws dbexcpException
    {
        // Returns the operand object itself; this NOT node and its result holder are dropped.
        if (getOperand(0) instanceof bexpInterface)
        {
            return (bexpInterface) getOperand(0);
        }
        return addNot();
    }

    // NOT compares nothing; its operand gives the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "NOT has no comparison result");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        dtBoolean result = bexpTruth.resultOf(this);
        // Raises 78002 when the operand's data is not a boolean.
        int truth = bexpTruth.truthOf(getOperand(0));
        // UNKNOWN passes both tests unchanged.
        if (truth == bexpTruth.TRUE)
        {
            truth = bexpTruth.FALSE;
        }
        else if (truth == bexpTruth.FALSE)
        {
            truth = bexpTruth.TRUE;
        }
        bexpTruth.set(result, truth);
    }
}
