package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// TRIM function; the mode is the BOTH, LEADING or TRAILING token type. TRIM(mode c FROM s)
// removes the character c from the start (LEADING), the end (TRAILING) or both ends of s. The
// trim character must be one character (25221 otherwise); NULL when either is NULL.
public class expTrim extends expSQLFunction
{
    /**
     * Token type codes compared with mode. Any other mode skips both loops and returns the text
     * unchanged.
     */
    private static final int BOTH = 21;
    private static final int LEADING = 112;
    private static final int TRAILING = 195;

    private int mode;

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface trimValue = getOperand(0).getData();
        dtInterface source = getOperand(1).getData();
        if (isNullValue(trimValue) || isNullValue(source))
        {
            return nullText();
        }
        String trim = trimValue.toString();
        // Empty or longer trim text is rejected, so charAt(0) below always exists.
        if (trim.length() != 1)
        {
            throw new dbexcpException(25221);
        }
        char c = trim.charAt(0);
        String value = source.toString();
        int start = 0;
        int end = value.length();
        if (mode == BOTH || mode == LEADING)
        {
            // start < end stops on a string made only of c, which then yields the empty string.
            while (start < end && value.charAt(start) == c)
            {
                start++;
            }
        }
        if (mode == BOTH || mode == TRAILING)
        {
            // end > start keeps this pass from crossing the LEADING one; e.g. BOTH trimming 'x'
            // from "xxaxx" gives "a".
            while (end > start && value.charAt(end - 1) == c)
            {
                end--;
            }
        }
        return text(value.substring(start, end));
    }

    public int getFunctionID()
    {
        return 198;
    }
}
