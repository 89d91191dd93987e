package com.taldevex.optmzr;

import com.taldevex.bexp.bexpInterface;

// Predicate as seen by the optimizer.
public class optmzrExpression
{
    public bexpInterface getBaseExpression()
    {
        throw new UnsupportedOperationException("gap");
    }
}
