package com.taldevex.tcheck;

import com.taldevex.dbexcp.dbexcpException;

// Type checker applied to one element of an expression tree.
public interface tcheckChecker
{
    /**
     * Checks the given element; a failed check is reported by throwing dbexcpException.
     */
    void typeCheck(Object o) throws dbexcpException;
}
