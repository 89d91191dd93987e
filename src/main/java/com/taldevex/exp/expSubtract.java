package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

// Arithmetic minus of two operands.
public class expSubtract extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
