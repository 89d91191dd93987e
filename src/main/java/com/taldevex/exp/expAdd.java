package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Arithmetic plus of two operands.
public class expAdd extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        evaluateArithmetic(expArithmeticTypeChecker.OP_ADD);
    }

    public tcheckChecker getTypeChecker()
    {
        // Returns a new checker per call. For +, the DECIMAL scale is max(s1, s2).
        return new expArithmeticTypeChecker();
    }
}
