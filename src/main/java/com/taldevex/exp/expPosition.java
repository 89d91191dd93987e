package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// POSITION function: POSITION(a IN b), the 1-based place of the first a in b, 0 when b has no a, 1 for an empty a; NULL when either is NULL.
public class expPosition extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface search = getOperand(0).getData();
        dtInterface source = getOperand(1).getData();
        if (isNullValue(search) || isNullValue(source))
        {
            return nullNumber();
        }
        // indexOf gives -1 when a is absent, so + 1 gives 0. An empty a is found at index 0,
        // giving 1. Matching is exact and case-sensitive.
        return new dtNumber(source.toString().indexOf(search.toString()) + 1);
    }

    public int getFunctionID()
    {
        return 144;
    }
}
