package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Arithmetic minus of two operands.
public class expSubtract extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        // Shares the common arithmetic evaluation, with OP_SUBTRACT selecting the operation.
        evaluateArithmetic(expArithmeticTypeChecker.OP_SUBTRACT);
    }

    public tcheckChecker getTypeChecker()
    {
        // A new checker per call.
        return new expArithmeticTypeChecker();
    }
}
