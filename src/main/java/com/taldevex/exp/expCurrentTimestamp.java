package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtDateTime;

import java.util.Calendar;

// CURRENT_TIMESTAMP (and SYSTIMESTAMP): the date and time, with the milliseconds as fraction.
public class expCurrentTimestamp extends expSQLFunction
{
    // The function id the function was written with (one class serves two names).
    private int functionID;

    public expCurrentTimestamp(int functionID)
    {
        this.functionID = functionID;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        // One Calendar reading, so every field below comes from the same instant.
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1. Milliseconds are scaled to nanoseconds: 250
        // ms becomes 250000000.
        dtDateTime result = new dtDateTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
            now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
            now.get(Calendar.SECOND), now.get(Calendar.MILLISECOND) * 1000000);
        result.setSQLType(93);
        result.setPrecision(13);
        return result;
    }

    public int getFunctionID()
    {
        return functionID;
    }

    // No operands; answered without the function id, which is not set yet when the operand
    // array is made.
    public int getNumberOfOperands()
    {
        return 0;
    }
}
