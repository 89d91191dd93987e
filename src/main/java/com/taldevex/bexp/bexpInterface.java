package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;

// Boolean expression (search condition).
public interface bexpInterface extends expInterface
{
    // Returns the negation of this expression.
    bexpInterface not() throws dbexcpException;
}
