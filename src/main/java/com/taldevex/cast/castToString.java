package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.session.sessionManager;

/**
 * Operator used to cast a value to CHAR (1) or VARCHAR (12) text. The text of a number, date,
 * time, timestamp or boolean is its display form, and it must fit the target length (25201
 * otherwise). Character text longer than the target length loses its trailing blanks and then
 * its excess characters, with warning 1009. A CHAR result is padded with blanks to the target
 * length. The result type is fixed by the factory, or, given as 0, taken from the result type
 * of the cast.
 */
public class castToString extends castBase
{
    private int resultDataType;

    public castToString(int resultDataType)
    {
        this.resultDataType = resultDataType;
    }

    public int getResultDataType()
    {
        // A type fixed by the factory wins. Otherwise the cast's result type is used, then its
        // target type, then VARCHAR (12).
        if (resultDataType != 0)
        {
            return resultDataType;
        }
        if (getResultType() != null && getResultType().getType() != 0)
        {
            return getResultType().getType();
        }
        return (getTargetType() != 0) ? getTargetType() : 12;
    }

    public void evaluateOperator() throws dbexcpException
    {
        dtInterface source = getSourceData();
        int type = getResultDataType();
        int length = getResultLength();
        dtString result;

        if (isSourceNull())
        {
            result = new dtString();
            result.setNullBufferRange();
            result.setPrecision(length);
        }
        else
        {
            String text = source.toString();
            if (text == null)
            {
                text = "";
            }
            // A length of 0 or less sets no limit.
            if (length > 0 && text.length() > length)
            {
                // Only character text may be shortened; the display text of any other type must
                // fit.
                if (source.getBaseType() == dtConstants.DT_BASE_STRING)
                {
                    int end = text.length();
                    // Trailing blanks are dropped first, but never below the target length. For
                    // example, "ab   " cast to length 3 becomes "ab " with no warning.
                    while (end > length && text.charAt(end - 1) == ' ')
                    {
                        end--;
                    }
                    // Characters other than blanks would be lost here. The text is cut anyway, and
                    // warning 1009 is added to the statement instead of raising an error.
                    if (end > length)
                    {
                        end = length;
                        sessionManager.getCurrentSession().addSQLStatementWarning(
                            new dbexcpException(1009));
                    }
                    text = text.substring(0, end);
                }
                else
                {
                    throw new dbexcpException(25201, text);
                }
            }
            // Only CHAR is padded; VARCHAR keeps the length of its text.
            if (type == 1 && length > text.length())
            {
                StringBuffer padded = new StringBuffer(length);
                padded.append(text);
                while (padded.length() < length)
                {
                    padded.append(' ');
                }
                text = padded.toString();
            }
            result = new dtString(text);
            if (length > 0)
            {
                result.setPrecision(length);
            }
        }
        result.setSQLType(type);
        // The result takes over the source's collator, if there is one.
        if (source != null && source.getCollator() != null)
        {
            result.setCollator(source.getCollator());
        }
        setData(result);
    }
}
