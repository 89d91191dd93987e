package com.taldevex.exp;

// An expression that takes operands.
public interface expIOperator extends expInterface
{
    /**
     * Adds one operand; functions read their operands back by index through getOperand.
     */
    void addOperand(expInterface operand);
}
