package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// COUNT aggregate; COUNT(*) is marked by setAll and counts every row, COUNT(x) the rows where
// x is not NULL. The result is an INTEGER, 0 for an empty group.
public class expCount extends expAggFunction
{
    private boolean all = false;

    /**
     * Kept as a long so that passing the int range can be reported instead of wrapping.
     */
    private long count = 0;

    public void setAll()
    {
        all = true;
    }

    public boolean isAll()
    {
        return all;
    }

    // COUNT(*) needs no argument value.
    public void accumulate() throws dbexcpException
    {
        // COUNT(*) counts the row without reading an argument; the superclass decides which other
        // rows reach accumulateValue.
        if (all)
        {
            count++;
            return;
        }
        super.accumulate();
    }

    protected void resetValue()
    {
        count = 0;
    }

    protected void accumulateValue(dtInterface value)
    {
        // The value is not examined; only the calls are counted.
        count++;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        // More than Integer.MAX_VALUE rows raises an error carrying the count, rather than giving
        // a wrapped negative.
        if (count > Integer.MAX_VALUE)
        {
            throw new dbexcpException(25203, Long.toString(count));
        }
        return new dtNumber((int) count);
    }

    public int getFunctionID()
    {
        return 40;
    }
}
