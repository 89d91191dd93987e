package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Arithmetic times of two operands.
public class expMultiply extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        // Evaluation and result type rules live in the shared arithmetic code, selected by
        // OP_MULTIPLY.
        evaluateArithmetic(expArithmeticTypeChecker.OP_MULTIPLY);
    }

    public tcheckChecker getTypeChecker()
    {
        return new expArithmeticTypeChecker();
    }
}
