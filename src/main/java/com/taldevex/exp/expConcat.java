package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;

// String concatenation (||), registered in the SQL function table under id -506. The result
// is the text of the first operand followed by that of the second (blank padding of CHAR
// values kept); NULL when either is NULL.
public class expConcat extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface left = getOperand(0).getData();
        dtInterface right = getOperand(1).getData();
        dtString result;
        // A missing or NULL side gives a NULL text; the precision is still set below.
        if (left == null || right == null || left.isNull() || right.isNull())
        {
            result = new dtString();
            result.setNullBufferRange();
        }
        else
        {
            result = new dtString(String.valueOf(left.toString()) + right.toString());
        }
        // The precision is the sum of the operands' precisions, so 3 and 5 give 8, even for a NULL
        // result.
        int leftLength = (left == null) ? 0 : left.getPrecision();
        int rightLength = (right == null) ? 0 : right.getPrecision();
        result.setPrecision(leftLength + rightLength);
        // The same SQL type is set whatever the operand types are.
        result.setSQLType(12);
        return result;
    }

    public int getFunctionID()
    {
        return -506;
    }
}
