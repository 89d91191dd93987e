package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;

import java.util.Calendar;

/**
 * Operator used to cast character text or a date/time value to DATE (91), TIME (92) or
 * TIMESTAMP (93). Text is parsed in the JDBC escape forms (yyyy-mm-dd, hh:mm:ss,
 * yyyy-mm-dd hh:mm:ss.fffffffff); text that is no such value raises 25206. A date becomes a
 * timestamp at midnight, a time a timestamp of the current date; a timestamp gives its date or
 * its time. A date keeps zero time fields and a time zero date fields, as parsed values do.
 */
public class castToDateTime extends castBase
{
    private int resultDataType;

    public castToDateTime(int resultDataType)
    {
        this.resultDataType = resultDataType;
    }

    public int getResultDataType()
    {
        return resultDataType;
    }

    public void evaluateOperator() throws dbexcpException
    {
        dtDateTime result;
        if (isSourceNull())
        {
            result = new dtDateTime();
            result.setNull(true);
        }
        else
        {
            dtInterface source = getSourceData();
            if (source instanceof dtDateTime)
            {
                result = convert((dtDateTime) source);
            }
            else
            {
                String text = source.toString();
                // Blanks around the text are trimmed, so CHAR text padded with blanks still
                // parses. Null text is treated as empty.
                char[] chars = (text == null ? "" : text.trim()).toCharArray();
                // A null result means the text is no value of the target type.
                result = dtDateTime.parseDateTimeString(chars, 0, resultDataType, true);
                if (result == null)
                {
                    throw new dbexcpException(25206, text);
                }
            }
        }
        // This is set after both branches, so a null result also carries the target type and
        // precision.
        result.setSQLType(resultDataType);
        result.setPrecision(resultDataType == 91 ? 6 : (resultDataType == 92 ? 7 : 13));
        setData(result);
    }

    // The date/time value as the result type holds it.
    private dtDateTime convert(dtDateTime source) throws dbexcpException
    {
        int sourceType = source.getSQLType();
        int year = source.extractYear();
        int month = source.extractMonth();
        int day = source.extractDay();
        int hour = source.extractHour();
        int minute = source.extractMinute();
        int second = source.extractSeconds();
        int nano = source.extractNanoSeconds();
        // The target type is checked before the source type. DATE keeps only the date fields and
        // TIME only the time fields, from any source; TIME also drops nanoseconds.
        if (resultDataType == 91)
        {
            return new dtDateTime(year, month, day, 0, 0, 0, 0);
        }
        if (resultDataType == 92)
        {
            return new dtDateTime(0, 0, 0, hour, minute, second, 0);
        }
        // From here on the target is TIMESTAMP. A DATE source becomes midnight of that date.
        if (sourceType == 91)
        {
            return new dtDateTime(year, month, day, 0, 0, 0, 0);
        }
        if (sourceType == 92)
        {
            // Calendar.MONTH counts from 0, hence the +1. The date is the current one in the
            // default time zone.
            Calendar today = Calendar.getInstance();
            return new dtDateTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DATE), hour, minute, second, 0);
        }
        return new dtDateTime(year, month, day, hour, minute, second, nano);
    }
}
