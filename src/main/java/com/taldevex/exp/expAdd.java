package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

// Arithmetic plus of two operands.
public class expAdd extends expBinaryOperator
{
    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
