package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

// CHAR_LENGTH function: the number of characters of the text; NULL for NULL.
public class expCharLength extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface value = getOperand(0).getData();
        // A NULL input gives a NULL number, not 0.
        if (isNullValue(value))
        {
            return nullNumber();
        }
        // Counts the chars of the converted text: "abc" gives 3, an empty string 0.
        return new dtNumber(value.convertToString().length());
    }

    public int getFunctionID()
    {
        return 29;
    }
}
