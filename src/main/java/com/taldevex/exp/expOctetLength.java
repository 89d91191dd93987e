package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;

// OCTET_LENGTH function: the number of bytes of the stored value; NULL for NULL.
public class expOctetLength extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface value = getOperand(0).getData();
        if (isNullValue(value))
        {
            return nullNumber();
        }
        // A LOB's bytes are read in full to count them. Other values give the length of their
        // stored range.
        if (value instanceof dtLob)
        {
            return new dtNumber(((dtLob) value).getBytes().length);
        }
        return new dtNumber(value.getBufferRange().getLength());
    }

    public int getFunctionID()
    {
        return 130;
    }
}
