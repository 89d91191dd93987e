package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// SQRT function: the square root of a number, as a FLOAT; NULL for NULL, 78007 for a negative number.
public class expSqrt extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface value = getOperand(0).getData();
        if (isNullValue(value))
        {
            return nullNumber();
        }
        if (!(value instanceof dtNumber))
        {
            throw new dbexcpException(78006);
        }
        // Computed as a double, so very large or very precise numbers lose digits.
        double number = ((dtNumber) value).doubleValue();
        // Only negative numbers fail; 0 gives 0.
        if (number < 0)
        {
            throw new dbexcpException(78007);
        }
        dtNumber result = new dtNumber(Math.sqrt(number));
        result.setSQLType(6);
        return result;
    }

    public int getFunctionID()
    {
        return 285;
    }
}
