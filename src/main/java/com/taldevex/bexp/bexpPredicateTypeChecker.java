package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of the comparison predicates.
public class bexpPredicateTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
