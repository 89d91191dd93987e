/*
 * Abstract base for two-operand boolean predicates. A subclass supplies the operator code and maps
 * an integer comparison result to true or false. evaluateOperator compares the two operands' data
 * and yields null if either is null. The class also detects duplicate predicates and offers two
 * negation helpers: copying into a complement node, or wrapping in a NOT node.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBinaryOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.tcheck.tcheckChecker;

public abstract class bexpPredicate extends expBinaryOperator
        implements bexpInterface, BexpOperatorCodes, dtConstants {

    /**
     * A single type checker instance is shared by every predicate subclass.
     */
    private static tcheckChecker typeChecker = new bexpPredicateTypeChecker();

    public abstract int getComplimentOperator();

    public tcheckChecker getTypeChecker() {
        return typeChecker;
    }

    public String toString() {
        // The operator text comes first, followed by the parent's rendering; for BEXP_EQUALS the
        // output starts with "=".
        return (new StringBuffer(BEXP_PREDICATE_STRINGS[getRelationalOperator()])).append(super.toString())
                .toString();
    }

    //
    // R E L A T I O N A L  O P E R A T O R
    //
    // ----------------------------------------------------------------------------------------------
    // Method: getRelationalOperator
    // Class: bexpPredicate
    // Description: this method allows operator of this expression to be discovered.  the operator
    // is represented by an int.  this is an abstract method. for symbolic constants for these
    // operators see the operator interface.
    // Parameters: none
    // Exceptions: none
    // ----------------------------------------------------------------------------------------------
    abstract public int getRelationalOperator();

    /**
     * Two predicates are duplicates if they are the same object, or share an operator and have
     * structurally equal operands in order. Only operands 0 and 1 are compared.
     */
    public boolean isADuplicate(bexpPredicate testNode) throws dbexcpException {
        //does a deep pointer/structural comparison

        if (this == testNode) {
            return true;
        }

        if (this.getRelationalOperator() != testNode.getRelationalOperator()) {
            return false;
        }

        if (expOperator.compareExpressions(this.getOperand(0), testNode.getOperand(0))
                && expOperator.compareExpressions(this.getOperand(1), testNode.getOperand(1))) {
            return true;
        }

        // Only equality is symmetric, so "a = b" duplicates "b = a"; "a > b" is not treated as a
        // duplicate of "b > a".
        if (this.getRelationalOperator() == BEXP_EQUALS
                && expOperator.compareExpressions(this.getOperand(0), testNode.getOperand(1))
                && expOperator.compareExpressions(this.getOperand(1), testNode.getOperand(0))) {
            return true;
        }

        return false;
    }

    protected void evaluateOperator()
            throws dbexcpException {
        dtInterface operandData1;
        dtInterface operandData2;
        dtBoolean booleanResult;

        operandData1 = getOperand(0).getData();
        operandData2 = getOperand(1).getData();
        booleanResult = (dtBoolean) getData();

        // Either operand being null makes the comparison unknown, so the result is null and
        // compareTo is never reached.
        if (operandData1.isNull() || operandData2.isNull()) {
            booleanResult.setNull(true);
        } else {
            // Each buffer range is marked as character or not from its operand's type before
            // comparing, so compareTo treats the bytes accordingly.
            operandData1.getBufferRange().setCharBufFlag(operandData1.isCharacter());
            operandData2.getBufferRange().setCharBufFlag(operandData2.isCharacter());

            // A collator is copied only when the operand has one, so a missing collator never
            // overwrites the buffer range's setting.
            if (operandData1.getCollator() != null) {
                operandData1.getBufferRange().setCollator(operandData1.getCollator());
            }
            if (operandData2.getCollator() != null) {
                operandData2.getBufferRange().setCollator(operandData2.getCollator());
            }

            // The raw compareTo value is passed to the subclass, which decides which orderings
            // satisfy its operator.
            booleanResult.setBooleanValue(getBooleanResults(operandData1.compareTo(operandData2)));
        }

    }

    abstract protected boolean getBooleanResults(int cmpResult)
            throws dbexcpException;

    /**
     * The caller supplies the complement predicate. It receives this node's result data object,
     * its correlation name and the same operand objects in their existing order, so both nodes
     * share those objects.
     */
    protected bexpInterface generateNot(bexpPredicate replacement)
            throws dbexcpException {
        collxnIEnumerator opEnum = null;
        expInterface operand = null;

        replacement.setData(getData());
        replacement.setCorrelationName(getCorrNameToken());

        opEnum = getOperandEnum();
        while (opEnum.hasMoreElements()) {
            operand = (expInterface) opEnum.nextElement();
            replacement.addOperand(operand); // put these on in the order they are found
        }

        return (bexpInterface) replacement;
    }


    /**
     * Used by operators without a complement: this predicate is kept under a new NOT node.
     */
    protected bexpInterface addNot() throws dbexcpException {
        bexpNot notNode = new bexpNot();
        notNode.addOperand(this);
        return notNode;
    }

}
