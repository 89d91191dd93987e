package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;

/**
 * Operator used to cast character text to BOOLEAN: TRUE or FALSE in any letter case, blanks
 * around ignored; other text raises 25005.
 */
public class castStringToBoolean extends castBase
{
    public int getResultDataType()
    {
        return 16;
    }

    public void evaluateOperator() throws dbexcpException
    {
        dtBoolean result;
        if (isSourceNull())
        {
            result = new dtBoolean();
            result.setNull(true);
        }
        else
        {
            dtInterface source = getSourceData();
            if (source instanceof dtBoolean)
            {
                // A boolean source is rebuilt as TRUE or FALSE text rather than passed through.
                result = new dtBoolean(((dtBoolean) source).getBooleanValue() ? "TRUE" : "FALSE");
            }
            else
            {
                String text = source.toString();
                // Null text becomes empty, and other text is trimmed before dtBoolean reads it.
                result = new dtBoolean(text == null ? "" : text.trim());
            }
        }
        // Type and precision are set on every path, including a null result.
        result.setSQLType(16);
        result.setPrecision(dtConstants.DT_BOOLEAN_STORAGE_LENGTH);
        setData(result);
    }
}
