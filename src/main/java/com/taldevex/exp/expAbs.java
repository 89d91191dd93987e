package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// ABS function: the absolute value of a number; NULL for NULL.
public class expAbs extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface value = getOperand(0).getData();
        if (isNullValue(value))
        {
            return nullNumber();
        }
        // Only numbers pass; any other non-null type raises 78006.
        if (!(value instanceof dtNumber))
        {
            throw new dbexcpException(78006);
        }
        dtNumber result = new dtNumber(((dtNumber) value).bigDecimalValue().abs());
        // The result keeps the operand's precision and scale: ABS(-1.50) gives 1.50 with the same
        // type.
        result.setPrecision(value.getPrecision());
        result.setScale(value.getScale());
        return result;
    }

    public int getFunctionID()
    {
        return 1;
    }
}
