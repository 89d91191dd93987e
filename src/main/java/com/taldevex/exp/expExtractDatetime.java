package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// EXTRACT function: EXTRACT(field FROM value), the YEAR, MONTH, DAY, HOUR, MINUTE or SECOND
// (whole seconds) of a date, time or timestamp. Operand 0 is the field keyword's token type as
// a number. NULL for NULL; 78006 for a value that is no date or time.
public class expExtractDatetime extends expSQLFunction
{
    /**
     * Token type numbers of the field keywords. They must match the numbers placed in operand 0,
     * or every EXTRACT gives 78007.
     */
    private static final int DAY = 52;
    private static final int HOUR = 94;
    private static final int MINUTE = 119;
    private static final int MONTH = 121;
    private static final int SECOND = 172;
    private static final int YEAR = 219;

    public dtInterface generateResult() throws dbexcpException
    {
        // The field is read before the NULL test, so a non-numeric field operand gives 78002 even
        // when the value is NULL.
        int field = intOf(getOperand(0).getData());
        dtInterface value = getOperand(1).getData();
        if (isNullValue(value))
        {
            return nullNumber();
        }
        // Tested after the NULL test, so a NULL of any type gives NULL rather than 78006.
        if (!(value instanceof dtDateTime))
        {
            throw new dbexcpException(78006);
        }
        dtDateTime dateTime = (dtDateTime) value;
        // the fields are read back from the stored bytes
        dateTime.setBufferRange(dateTime.getBufferRange());
        int result;
        // Any field number outside these six gives 78007.
        switch (field)
        {
            case YEAR:
                result = dateTime.extractYear();
                break;
            case MONTH:
                result = dateTime.extractMonth();
                break;
            case DAY:
                result = dateTime.extractDay();
                break;
            case HOUR:
                result = dateTime.extractHour();
                break;
            case MINUTE:
                result = dateTime.extractMinute();
                break;
            case SECOND:
                result = dateTime.extractSeconds();
                break;
            default:
                throw new dbexcpException(78007);
        }
        return new dtNumber(result);
    }

    public int getFunctionID()
    {
        return 76;
    }
}
