package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;

// Operator created by a built-in SQL function factory.
public abstract class expSQLFunctionOperator extends expOperator
{
    // True when the operand's value is NULL.
    protected static boolean isNullValue(dtInterface value)
    {
        // A missing value counts as NULL, the same as a value flagged null.
        return value == null || value.isNull();
    }

    // A NULL character value.
    protected static dtString nullText() throws dbexcpException
    {
        // Built the same way as the untyped NULL of expNull: a null range with type 12.
        dtString result = new dtString();
        result.setNullBufferRange();
        result.setSQLType(12);
        return result;
    }

    // A character value of the text.
    protected static dtString text(String value) throws dbexcpException
    {
        dtString result = new dtString(value);
        result.setSQLType(12);
        return result;
    }

    // A NULL number.
    protected static dtNumber nullNumber() throws dbexcpException
    {
        dtNumber result = new dtNumber();
        result.setNull(true);
        return result;
    }

    // The integer value of a numeric operand (the fraction dropped); 78002 for another type.
    protected static int intOf(dtInterface value) throws dbexcpException
    {
        if (!(value instanceof dtNumber))
        {
            throw new dbexcpException(78002);
        }
        // intValue drops the fraction: 2.7 gives 2.
        return ((dtNumber) value).intValue();
    }
}
