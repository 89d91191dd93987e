package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Arithmetic division of two operands.
public class expDivide extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        // Evaluation and result type rules live in the shared arithmetic code, selected by
        // OP_DIVIDE.
        evaluateArithmetic(expArithmeticTypeChecker.OP_DIVIDE);
    }

    public tcheckChecker getTypeChecker()
    {
        return new expArithmeticTypeChecker();
    }
}
