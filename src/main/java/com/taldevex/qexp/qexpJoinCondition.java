package com.taldevex.qexp;

import com.taldevex.collxn.collxnVector;

// Join condition of a query block.
public class qexpJoinCondition
{
    public collxnVector getExpressionVector()
    {
        throw new UnsupportedOperationException("gap");
    }
}
