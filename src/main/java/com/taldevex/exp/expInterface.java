package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// Common contract of every node of an expression tree.
public interface expInterface
{
    void evaluate() throws dbexcpException;

    /**
     * The value left by evaluation; type checkers also set it to a typed null before that.
     */
    dtInterface getData();

    int getNumberOfOperands();

    expInterface getOperand(int index);

    boolean isConstant() throws dbexcpException;

    void setEvaluate(boolean flag);
}
