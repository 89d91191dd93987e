package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

// Arithmetic division of two operands.
public class expDivide extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
