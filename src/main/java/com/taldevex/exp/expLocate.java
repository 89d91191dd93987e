package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// LOCATE function: LOCATE(a, b, start), the 1-based place of the first a in b at or after start (0 when none); NULL when any is NULL.
public class expLocate extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface search = getOperand(0).getData();
        dtInterface source = getOperand(1).getData();
        dtInterface start = getOperand(2).getData();
        if (isNullValue(search) || isNullValue(source) || isNullValue(start))
        {
            return nullNumber();
        }
        int from = intOf(start);
        // A start below 1 gives 78007. A start past the end of b is no error and gives 0.
        if (from < 1)
        {
            throw new dbexcpException(78007);
        }
        // The 1-based start becomes a 0-based index and back: LOCATE('b', 'abcb', 3) searches from
        // index 2, finds 3 and gives 4.
        return new dtNumber(source.toString().indexOf(search.toString(), from - 1) + 1);
    }

    public int getFunctionID()
    {
        return 284;
    }
}
