package com.taldevex.optmzr;

import com.taldevex.collxn.collxnVector;

// Hash join.
public class optmzrJoinHash extends optmzrJoin
{
    // Hash join predicates.
    public collxnVector z()
    {
        throw new UnsupportedOperationException("gap");
    }
}
