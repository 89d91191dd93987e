/*
 * EXISTS predicate over a single subquery operand. Evaluation sets the result true when the
 * subquery's data has a buffer range and false when it has none, then releases the subquery
 * enumerator's resources. It has no complement operator, so negation wraps it in a bexpNot node.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;

public class bexpExists extends bexpUnaryBoolOp {

    public bexpExists() {
        super();
    }

    public String toString() {
        return (new StringBuffer("EXISTS")).append(super.toString())
                .toString();
    }

    public int getComplimentOperator() {
        return BEXP_NO_COMPLIMENT_OPERATOR;
    }

    public int getRelationalOperator() {
        return BEXP_EXISTS;
    }

    /**
     * With no complement operator to swap in, negation keeps this node unchanged beneath a new NOT
     * node.
     */
    public bexpInterface not() throws dbexcpException {
        bexpNot notNode = new bexpNot();
        notNode.addOperand(this);

        return (bexpInterface) notNode;
    }

    protected boolean getBooleanResults(int opStatus) {
        if (opStatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    protected void evaluateOperator() throws dbexcpException {
        expInterface operand = getOperand(0);
        dtBoolean booleanData = (dtBoolean) getData();
        // Operand 0 must be an expSubQuery; any other operand type fails this cast with a
        // ClassCastException.
        expSubQuery subquery = (expSubQuery) operand;

        // an empty buffer range means the subquery returned no rows
        if (subquery.getData().getBufferRange() == null) {
            booleanData.setBooleanValue(false);
        } else {
            booleanData.setBooleanValue(true);
        }

        // release resources
        subquery.getSubquerySetEnum().releaseResources();
    }

}
