package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtDateTime;

// CURRENT_DATE (and SYSDATE): today's date.
public class expCurrentDate extends expSQLFunction
{
    // The function id the function was written with (one class serves two names).
    private int functionID;

    /**
     * getFunctionID returns the id given here unchanged.
     */
    public expCurrentDate(int functionID)
    {
        this.functionID = functionID;
    }

    public dtInterface generateResult() throws dbexcpException
    {
        return dtDateTime.getCurrentDate();
    }

    public int getFunctionID()
    {
        return functionID;
    }

    // No operands; answered without the function id, which is not set yet when the operand
    // array is made.
    public int getNumberOfOperands()
    {
        // Evaluation needs no operand values.
        return 0;
    }
}
