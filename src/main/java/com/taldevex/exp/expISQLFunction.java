package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// A built-in SQL function: it is identified by its function id and produces a result value.
public interface expISQLFunction
{
    /**
     * Computes the value from the operands; implementations throw for operand types they cannot
     * handle.
     */
    dtInterface generateResult() throws dbexcpException;

    int getFunctionID();
}
