package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// SUBSTRING function: SUBSTRING(s FROM start FOR length), the characters of s from the 1-based start, at most length of them; positions before the first character count but give nothing. NULL when any is NULL; 25210 for a negative length.
public class expSubstring extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface source = getOperand(0).getData();
        dtInterface start = getOperand(1).getData();
        dtInterface length = getOperand(2).getData();
        if (isNullValue(source) || isNullValue(start) || isNullValue(length))
        {
            return nullText();
        }
        String value = source.toString();
        // Held as long so that first + count cannot overflow int.
        long first = intOf(start);
        long count = intOf(length);
        if (count < 0)
        {
            throw new dbexcpException(25210);
        }
        long end = first + count;
        // Clamped to the string: SUBSTRING('abcde' FROM -1 FOR 4) covers positions -1 to 2, giving
        // 'ab'.
        long from = Math.max(first, 1);
        long to = Math.min(end, (long) value.length() + 1);
        // An empty range, including a start past the end, gives empty text, not NULL.
        if (from >= to)
        {
            return text("");
        }
        return text(value.substring((int) from - 1, (int) to - 1));
    }

    public int getFunctionID()
    {
        return 185;
    }
}
