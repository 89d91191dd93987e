package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// UPPER function: the text in upper case; NULL for NULL.
public class expUpperCase extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface value = getOperand(0).getData();
        if (isNullValue(value))
        {
            return nullText();
        }
        // toUpperCase without a Locale uses the JVM default locale, so results can vary with it.
        return text(value.toString().toUpperCase());
    }

    public int getFunctionID()
    {
        return 221;
    }
}
