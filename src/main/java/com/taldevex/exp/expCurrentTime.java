package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtDateTime;

// CURRENT_TIME (and SYSTIME): the time of day, in whole seconds.
public class expCurrentTime extends expSQLFunction
{
    // The function id the function was written with (one class serves two names).
    private int functionID;

    /**
     * The id is kept as given, so one class can serve both names and report which one was written.
     */
    public expCurrentTime(int functionID)
    {
        this.functionID = functionID;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        return dtDateTime.getCurrentTime();
    }

    /**
     * Returns the constructor's id unchanged.
     */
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
