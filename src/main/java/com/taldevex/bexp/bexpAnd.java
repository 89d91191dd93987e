package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;

// AND of two boolean operands, in three-valued logic: FALSE if either is FALSE, else UNKNOWN if
// either is UNKNOWN, else TRUE.
public class bexpAnd extends bexpPredicate
{
    public bexpAnd()
    {
        // Every node gets its own BOOLEAN result holder on creation; on negation, negateOperands
        // hands it over to the replacing node.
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
        return negateOperands(this, new bexpOr());
    }

    // AND compares nothing; its operands give the result.
    protected boolean getBooleanResults(int cmpResult) throws dbexcpException
    {
        throw new dbexcpException(25033, "AND has no comparison result");
    }

    protected void evaluateOperator() throws dbexcpException
    {
        // FALSE decides an AND; only two TRUE operands give TRUE.
        evaluate(this, bexpTruth.FALSE, bexpTruth.TRUE);
    }

    // AND and OR alike: the deciding truth (FALSE for AND, TRUE for OR) if either operand has
    // it, else UNKNOWN if either is UNKNOWN, else the other truth.
    static void evaluate(bexpPredicate node, int deciding, int otherwise) throws dbexcpException
    {
        dtBoolean result = bexpTruth.resultOf(node);
        int left = bexpTruth.truthOf(node.getOperand(0));
        int right = bexpTruth.truthOf(node.getOperand(1));
        int truth;
        // The deciding truth wins even over UNKNOWN, so FALSE AND UNKNOWN is FALSE.
        if (left == deciding || right == deciding)
        {
            truth = deciding;
        }
        else if (left == bexpTruth.UNKNOWN || right == bexpTruth.UNKNOWN)
        {
            truth = bexpTruth.UNKNOWN;
        }
        else
        {
            truth = otherwise;
        }
        bexpTruth.set(result, truth);
    }

    // De Morgan for AND and OR: the other connective over the negated operands, keeping the
    // node's result holder and correlation name.
    static bexpInterface negateOperands(bexpPredicate node, bexpPredicate other)
        throws dbexcpException
    {
        // The replacing node writes into this node's result holder, so readers of the old holder
        // see its result.
        other.setData(node.getData());
        other.setCorrelationName(node.getCorrNameToken());
        other.addOperand(bexpTruth.negate(node.getOperand(0)));
        other.addOperand(bexpTruth.negate(node.getOperand(1)));
        return other;
    }
}
