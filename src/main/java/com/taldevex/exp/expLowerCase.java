package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

// LOWER function: the text in lower case; NULL for NULL.
public class expLowerCase extends expSQLFunction
{
    public dtInterface generateResult() throws dbexcpException
    {
        dtInterface value = getOperand(0).getData();
        if (isNullValue(value))
        {
            return nullText();
        }
        // The no-argument toLowerCase uses the JVM default locale, so results can differ between
        // locales.
        return text(value.toString().toLowerCase());
    }

    public int getFunctionID()
    {
        return 222;
    }
}
