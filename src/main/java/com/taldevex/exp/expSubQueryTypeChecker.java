package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

// Type checker of the subquery expression.
public class expSubQueryTypeChecker implements tcheckChecker
{
    public void typeCheck(Object o) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
