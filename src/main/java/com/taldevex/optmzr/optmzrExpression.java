package com.taldevex.optmzr;

import com.taldevex.bexp.bexpInterface;

// Predicate as seen by the optimizer.
public class optmzrExpression
{
    private bexpInterface baseExpression;

    public optmzrExpression(bexpInterface baseExpression)
    {
        // The predicate is held as given, with no copy made.
        this.baseExpression = baseExpression;
    }

    // The predicate of the query.
    public bexpInterface getBaseExpression()
    {
        return baseExpression;
    }
}
