/*
 * IN predicate that tests the subject (operand 0) against each row of a subquery (operand 1) with
 * three-valued logic. The result is true on the first equal row, null when the subject is null or
 * when no row matched but some row value was null, and false otherwise, including when the
 * subquery returns no rows. Every exit path releases the subquery enumerator's resources.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;
import com.taldevex.qexp.qexpQueryTop;

public class bexpIn extends bexpPredicate {

    public int getComplimentOperator() {
        return BEXP_NO_COMPLIMENT_OPERATOR;
    }

    public int getRelationalOperator() {
        return BEXP_IN;
    }

    public bexpInterface not() throws dbexcpException {
        return addNot();
    }

    /**
     * The subquery operand is set to run on every evaluation: each one scans and releases its rows.
     */
    public void addOperand(expInterface operand) {
        super.addOperand(operand);
        if (operand instanceof expSubQuery) {
            ((expSubQuery) operand).setEvalAlways(true);
        }
    }

    /**
     * compareTo returns 0 for equal values, and only equality counts as a match for IN.
     */
    protected boolean getBooleanResults(int opStatus) {
        if (opStatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    protected void evaluateOperator() throws dbexcpException {
        expInterface subject = null;
        dtInterface subjectData = null;
        expInterface operand = null;
        dtInterface operandData = null;
        dtBoolean booleanData = null;
        boolean unknownTruthVal = false;
        boolean first = true;
        boolean more = true;
        expSubQuery subquery = null;
        qexpQueryTop subqueryTop = null;
        collxnIEnumerator subquerySetEnum = null;

        subject = getOperand(0);
        subjectData = subject.getData();
        booleanData = (dtBoolean) getData();
        operand = getOperand(1);
        operandData = operand.getData();
        subquery = (expSubQuery) operand;
        subquerySetEnum = subquery.getSubquerySetEnum();
        subqueryTop = subquery.getQueryTop();

        // The empty-subquery check runs before the subject null check, so a null subject against
        // no rows gives false, not null.
        if (operandData.getBufferRange() == null) // no rows
        {
            booleanData.setBooleanValue(false);
            // release resources
            subquerySetEnum.releaseResources();
            return;
        }

        if (subjectData.isNull()) {
            booleanData.setNull(true);
            // release resources
            subquerySetEnum.releaseResources();
            return;
        }

        // loop thru and evaluate subquery
        while (more) {
            // The first pass uses operandData already loaded from operand 1. Each later pass
            // advances the enumerator and re-evaluates the first select expression to load the
            // next row's value.
            if (first) {
                first = false; // first row's data is already loaded
            } else if (subquerySetEnum.hasMoreElements()) {
                // get next subquery element
                subquerySetEnum.nextElement();

                // Only the first expression of the subquery's select list is compared.
                operand = subqueryTop.getExpressionAt(0);
                operand.evaluate();
                operandData = operand.getData();
            } else {
                // quit loop
                more = false;
            }

            if (more) {
                if (operandData.isNull()) {
                    unknownTruthVal = true;
                } // must keep on scanning incase a match is found
                else if (getBooleanResults(subjectData.compareTo(operandData))) {
                    booleanData.setBooleanValue(true);
                    // release resources
                    subquerySetEnum.releaseResources();
                    return;
                }
            }
        }

        // Worked example: subject 5 with rows {3, null} gives no match but saw a null, so the
        // result is null; with rows {3, 4} the result is false.
        if (unknownTruthVal) {
            booleanData.setNull(true);
        } else {
            booleanData.setBooleanValue(false);
        }

        // release resources
        subquerySetEnum.releaseResources();
    }

}
