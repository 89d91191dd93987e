package com.taldevex.exp;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiParameterMetaData;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

// Parameter marker ('?').
// Its data is the bound value as given (a string is a VARCHAR, an Integer an INTEGER, and so
// on); before binding it is a null VARCHAR. The type checkers put a system cast
// (castMarkerToAny) over the marker that converts the value to the type its context needs.
public class expMarker extends expBase
{
    private apiParameterMetaData parameterMetaData = new apiParameterMetaData();

    // Zero-based position of the marker in the statement.
    private int markerIndex;

    public expMarker()
    {
        try
        {
            setBindValue(null);
        }
        catch (dbexcpException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    public expMarker(int markerIndex)
    {
        this();
        this.markerIndex = markerIndex;
    }

    public apiParameterMetaData getApiParameterMetaData()
    {
        return parameterMetaData;
    }

    public int getMarkerIndex()
    {
        return markerIndex;
    }

    public void setMarkerIndex(int markerIndex)
    {
        this.markerIndex = markerIndex;
    }

    // Takes the value of the bind parameter.
    public void bind(apiBindParameter parameter) throws dbexcpException
    {
        setBindValue(parameter == null ? null : parameter.getData());
    }

    // Takes a Java value as the marker's value: null, String, char[], Short, Byte, Integer,
    // Long, BigInteger, BigDecimal, Float, Double, Boolean, byte[], java.sql.Date, Time or
    // Timestamp; any other object is taken by its string form.
    public void setBindValue(Object value) throws dbexcpException
    {
        dtInterface data;
        if (value == null)
        {
            dtString text = new dtString();
            text.setNullBufferRange();
            text.setSQLType(12);
            data = text;
        }
        else if (value instanceof String)
        {
            data = typed(new dtString((String) value), 12);
        }
        else if (value instanceof char[])
        {
            data = typed(new dtString(new String((char[]) value)), 12);
        }
        else if (value instanceof Short || value instanceof Byte)
        {
            dtNumber number = new dtNumber(((Number) value).intValue());
            number.setSQLType(5);
            number.setPrecision(5);
            data = number;
        }
        else if (value instanceof Integer)
        {
            data = new dtNumber(((Integer) value).intValue());
        }
        else if (value instanceof Long)
        {
            data = new dtNumber(((Long) value).longValue());
        }
        else if (value instanceof BigInteger)
        {
            data = new dtNumber(new BigDecimal((BigInteger) value));
        }
        else if (value instanceof BigDecimal)
        {
            data = new dtNumber((BigDecimal) value);
        }
        else if (value instanceof Float)
        {
            dtNumber number = new dtNumber(value.toString());
            number.setSQLType(7);
            number.setExact(false);
            number.setScale(0);
            number.setPrecision(7);
            data = number;
        }
        else if (value instanceof Double)
        {
            data = new dtNumber(((Double) value).doubleValue());
        }
        else if (value instanceof Boolean)
        {
            dtBoolean bool = new dtBoolean(((Boolean) value).booleanValue() ? "TRUE" : "FALSE");
            data = typed(bool, 16);
        }
        else if (value instanceof byte[])
        {
            data = typed(new dtBinary((byte[]) value), 121);
        }
        else if (value instanceof java.sql.Timestamp)
        {
            java.sql.Timestamp ts = (java.sql.Timestamp) value;
            Calendar c = Calendar.getInstance();
            c.setTime(ts);
            data = typed(new dtDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), ts.getNanos()), 93);
        }
        else if (value instanceof java.sql.Time)
        {
            Calendar c = Calendar.getInstance();
            c.setTime((java.util.Date) value);
            data = typed(new dtDateTime(1970, 1, 1, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0), 92);
        }
        else if (value instanceof java.sql.Date)
        {
            Calendar c = Calendar.getInstance();
            c.setTime((java.util.Date) value);
            data = typed(new dtDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE), 0, 0, 0, 0), 91);
        }
        else
        {
            data = typed(new dtString(value.toString()), 12);
        }
        setData(data);
    }

    public String toString()
    {
        return "?";
    }

    private static dtInterface typed(dtInterface data, int sqlType)
    {
        data.setSQLType(sqlType);
        return data;
    }
}
