package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;

// Common part of MIN and MAX: the smallest (or largest) argument value of the group, in the
// order values compare in (the stored bytes, or the collator of character values); NULL for a
// group without values. The result has the argument's type.
public abstract class expMinMax extends expAggFunction
{
    private bufferRange best;

    protected void resetValue()
    {
        best = null;
    }

    protected void accumulateValue(dtInterface value) throws dbexcpException
    {
        // The character flag and collator are set on the range before comparing, so character
        // values compare by their collation.
        bufferRange range = value.getBufferRange();
        range.setCharBufFlag(value.isCharacter());
        if (value.getCollator() != null)
        {
            range.setCollator(value.getCollator());
        }
        if (best == null || (keepsSmaller() ? range.compareTo(best) < 0 : range.compareTo(best) > 0))
        {
            // Kept as a copy, independent of the argument value's range.
            best = range.makeCopy();
        }
    }

    public dtInterface generateResult() throws dbexcpException
    {
        // The result type is rebuilt from operand 0's data. When no value was seen, best is null
        // and the result is returned without a value.
        dtInterface type = getOperand(0).getData();
        dtInterface result = dtBase.generateDataForSQLDataType(type.getSQLType(),
            type.getPrecision(), type.getScale(), type.getDeclaredScale());
        if (best != null)
        {
            // Copied again so the returned result cannot alter best. The null flag is cleared
            // because best holds a value.
            bufferRange copy = best.makeCopy();
            copy.setNull(false);
            result.setBufferRange(copy);
        }
        return result;
    }

    // True for MIN, false for MAX.
    protected abstract boolean keepsSmaller();
}
