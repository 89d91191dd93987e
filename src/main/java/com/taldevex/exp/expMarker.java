package com.taldevex.exp;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiParameterMetaData;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;

// Parameter marker ('?').
// Its data is the bound value: an integer as a number, other values as their text (see
// setBindValue); before binding it is a null VARCHAR. The type checkers put a system cast
// (castMarkerToAny) over the marker that converts the value to the type its context needs.
public class expMarker extends expBase
{
    private apiParameterMetaData parameterMetaData = new apiParameterMetaData();

    // Zero-based position of the marker in the statement.
    private int markerIndex;

    /**
     * Starts as a null VARCHAR, so the marker has typed data before any bind. setBindValue(null)
     * is not expected to fail, so a failure becomes an unchecked exception.
     */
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

    /**
     * Chains to the default constructor, so an indexed marker also starts as a null VARCHAR.
     */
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

    // Takes the value of the bind parameter. A stream, reader or file (the data of a stream
    // parameter, kind 2, or a reader parameter, kind 5) becomes a BLOB or a CLOB read from it.
    public void bind(apiBindParameter parameter) throws dbexcpException
    {
        // A null parameter binds as NULL, and so does a parameter whose data is null.
        Object value = (parameter == null) ? null : parameter.getData();
        if (value instanceof File || value instanceof InputStream || value instanceof Reader)
        {
            // The parameter is non-null here: a null parameter gives a null value, which fails
            // every instanceof test above.
            dtLob lob = new dtLob(value, parameter.getLength());
            // The kind decides the type, not the Java class of the data. Kind 5 gives 40 and any
            // other kind 30, so a Reader bound with kind 2 gets 30.
            lob.setSQLType(parameter.getBindParameterType() == 5 ? 40 : 30);
            setData(lob);
            return;
        }
        setBindValue(value);
    }

    // Takes a Java value as the marker's value. Short, Byte, Integer and Long values are kept
    // as SMALLINT, INTEGER and BIGINT numbers, byte[] as BINARY; every other value is kept as its
    // text (VARCHAR): BigDecimal in plain notation, Boolean as TRUE or FALSE, dates, times and
    // timestamps in their JDBC escape form. castMarkerToAny converts the value to the type the
    // marker's context needs, taking text for the types it does not keep as they are.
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
        else if (value instanceof Short || value instanceof Byte)
        {
            // Short and Byte widen to int and get an explicit small type with precision 5. Integer
            // and Long keep the number's own type.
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
        else if (value instanceof byte[])
        {
            data = typed(new dtBinary((byte[]) value), 121);
        }
        else if (value instanceof char[])
        {
            // Copied into a String so it is kept as its characters, not as the array's
            // Object.toString.
            data = typed(new dtString(new String((char[]) value)), 12);
        }
        else if (value instanceof BigDecimal)
        {
            // toPlainString avoids exponent form: a BigDecimal of 1E+3 is bound as 1000.
            data = typed(new dtString(((BigDecimal) value).toPlainString()), 12);
        }
        else if (value instanceof Boolean)
        {
            data = typed(new dtString(((Boolean) value).booleanValue() ? "TRUE" : "FALSE"), 12);
        }
        else
        {
            // Every other class, such as Double or the date types, relies on its toString. A
            // Double of 1e10 is bound as 1.0E10.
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
