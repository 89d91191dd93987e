package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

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
        // Uses the AND helper with the roles swapped; the new AND takes this node's result holder.
        return bexpAnd.negateOperands(this, new bexpAnd());
    }

    // OR compares nothing; its operands give the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "OR has no comparison result");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        // TRUE decides an OR, so TRUE OR UNKNOWN is TRUE; only two FALSE operands give FALSE.
        bexpAnd.evaluate(this, bexpTruth.TRUE, bexpTruth.FALSE);
    }
}
