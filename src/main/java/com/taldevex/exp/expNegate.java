package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

// Unary minus of one operand.
public class expNegate extends expOperator
{
    public expNegate(expInterface operand)
    {
        addOperand(operand);
    }

    public int getNumberOfOperands()
    {
        return 1;
    }

    protected void evaluateOperator() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
