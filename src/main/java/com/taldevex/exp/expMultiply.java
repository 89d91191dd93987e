package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

// Arithmetic times of two operands.
public class expMultiply extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
