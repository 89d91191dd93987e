package com.taldevex.jdbc;

import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expRoutine;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

// Callable statement: a prepared stored procedure call with OUT parameters.
public class jdbcCallableStatement extends jdbcPreparedStatement implements CallableStatement
{
    // the JDBC type and scale (-1: none) each parameter is registered with, type 0 when it is
    // no OUT parameter
    private int[] outTypes;
    /**
     * Kept in step with outTypes. Both are sized to the number of markers when first needed.
     */
    private int[] outScales;

    // the OUT and INOUT values of the last execution, as a row read by the result set getters
    private jdbcResultSet outRow;

    public jdbcCallableStatement(jdbcConnection con, int id, String sql)
        throws SQLException
    {
        super(con, id, sql);
    }

    public jdbcCallableStatement(jdbcConnection con, int id, String sql, int resultSetType,
        int resultSetConcurrency)
        throws SQLException
    {
        super(con, id, sql, resultSetType, resultSetConcurrency);
    }

    public jdbcCallableStatement(jdbcConnection con, int id, String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        super(con, id, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * Turns the JDBC call escape text into the procedure call text the engine compiles.
     */
    public static String parse(String sql)
        throws SQLException
    {
        try
        {
            // The escape text is rewritten here before the engine compiles the call.
            return jdbcParser.parseEscapeSyntax(sql);
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    /**
     * Every by-name method reports an unsupported method. The value returned after that report is
     * only the Java default of its type.
     */
    public Array getArray(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getArray(String)");
        return null;
    }

    public Array getArray(int parameterIndex)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getArray");
        return null;
    }

    public BigDecimal getBigDecimal(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getBigDecimal(String)");
        return null;
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws SQLException
    {
        // The scale given here is passed through; the scale registered for the parameter is not
        // applied.
        return outValue(parameterIndex).getBigDecimal(parameterIndex, scale);
    }

    public BigDecimal getBigDecimal(int parameterIndex)
        throws SQLException
    {
        // the scale registered, if any
        BigDecimal n = outValue(parameterIndex).getBigDecimal(parameterIndex);
        // A registered scale rounds half up: with scale 2, 1.005 becomes 1.01. A scale of -1
        // leaves the value as the procedure gave it.
        int scale = outScales[parameterIndex - 1];
        return (n == null || scale < 0) ? n : n.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public Blob getBlob(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getBlob(String)");
        return null;
    }

    public Blob getBlob(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getBlob(parameterIndex);
    }

    public boolean getBoolean(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getBoolean(String)");
        return false;
    }

    public boolean getBoolean(int parameterIndex)
        throws SQLException
    {
        // Each by-index getter goes through outValue, so the parameter must be registered as OUT
        // and the statement must have run.
        return outValue(parameterIndex).getBoolean(parameterIndex);
    }

    public byte getByte(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getByte(String)");
        return 0;
    }

    public byte getByte(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getByte(parameterIndex);
    }

    public byte[] getBytes(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getBytes(String)");
        return null;
    }

    public byte[] getBytes(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getBytes(parameterIndex);
    }

    public Reader getCharacterStream(String parameterName)
        throws SQLException
    {
        // Streams are not supported by index either.
        jdbcDatabaseMetaData.unsupportedMethod("getCharacterStream");
        return null;
    }

    public Reader getCharacterStream(int parameterIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getCharacterStream");
        return null;
    }

    public Clob getClob(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getClob(String)");
        return null;
    }

    public Clob getClob(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getClob(parameterIndex);
    }

    public Date getDate(String parameterName, Calendar cal)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getDate(String)");
        return null;
    }

    public Date getDate(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getDate(String)");
        return null;
    }

    public Date getDate(int parameterIndex, Calendar cal)
        throws SQLException
    {
        // The Calendar is passed through to the result set getter.
        return outValue(parameterIndex).getDate(parameterIndex, cal);
    }

    public Date getDate(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getDate(parameterIndex);
    }

    public double getDouble(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getDouble(String)");
        return 0;
    }

    public double getDouble(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getDouble(parameterIndex);
    }

    public float getFloat(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getFloat(String)");
        return 0;
    }

    public float getFloat(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getFloat(parameterIndex);
    }

    public int getInt(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getInt(String)");
        return 0;
    }

    public int getInt(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getInt(parameterIndex);
    }

    public long getLong(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getLong(String)");
        return 0;
    }

    public long getLong(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getLong(parameterIndex);
    }

    public Reader getNCharacterStream(String parameterName)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public Reader getNCharacterStream(int parameterIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public NClob getNClob(String parameterName)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public NClob getNClob(int parameterIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public String getNString(String parameterName)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public String getNString(int parameterIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public <T> T getObject(String parameterName, Class<T> type)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public Object getObject(String parameterName, Map<String,Class<?>> map)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getObject(String)");
        return null;
    }

    public Object getObject(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getObject(String)");
        return null;
    }

    public <T> T getObject(int parameterIndex, Class<T> type)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public Object getObject(int parameterIndex, Map<String,Class<?>> map)
        throws SQLException
    {
        // The type map is ignored.
        return getObject(parameterIndex);
    }

    public Object getObject(int parameterIndex)
        throws SQLException
    {
        // the Java object of the type the parameter was registered with
        if (getString(parameterIndex) == null)
        {
            return null;
        }
        // A parameter registered with type 0 never gets here, because outValue rejects it.
        switch (outTypes[parameterIndex - 1])
        {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            // TINYINT and SMALLINT are returned as Integer as well.
            return new Integer(getInt(parameterIndex));
        case Types.BIGINT:
            return new Long(getLong(parameterIndex));
        case Types.REAL:
            return new Float(getFloat(parameterIndex));
        case Types.FLOAT:
        case Types.DOUBLE:
            return new Double(getDouble(parameterIndex));
        case Types.NUMERIC:
        case Types.DECIMAL:
            return getBigDecimal(parameterIndex);
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.valueOf(getBoolean(parameterIndex));
        case Types.DATE:
            return getDate(parameterIndex);
        case Types.TIME:
            return getTime(parameterIndex);
        case Types.TIMESTAMP:
            return getTimestamp(parameterIndex);
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return getBytes(parameterIndex);
        default:
            // Any other registered type is returned as text.
            return getString(parameterIndex);
        }
    }

    public Ref getRef(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getRef(String)");
        return null;
    }

    public Ref getRef(int parameterIndex)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getRef");
        return null;
    }

    public RowId getRowId(String parameterName)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public RowId getRowId(int parameterIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public SQLXML getSQLXML(String parameterName)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public SQLXML getSQLXML(int parameterIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public short getShort(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getShort(String)");
        return 0;
    }

    public short getShort(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getShort(parameterIndex);
    }

    public String getString(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getString(String)");
        return null;
    }

    public String getString(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getString(parameterIndex);
    }

    public Time getTime(String parameterName, Calendar cal)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getTime(String)");
        return null;
    }

    public Time getTime(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getTime(String)");
        return null;
    }

    public Time getTime(int parameterIndex, Calendar cal)
        throws SQLException
    {
        return outValue(parameterIndex).getTime(parameterIndex, cal);
    }

    public Time getTime(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getTime(parameterIndex);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getTimestamp(String)");
        return null;
    }

    public Timestamp getTimestamp(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getTimestamp(String)");
        return null;
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
        throws SQLException
    {
        return outValue(parameterIndex).getTimestamp(parameterIndex, cal);
    }

    public Timestamp getTimestamp(int parameterIndex)
        throws SQLException
    {
        return outValue(parameterIndex).getTimestamp(parameterIndex);
    }

    public URL getURL(String parameterName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("getURL(String)");
        return null;
    }

    public URL getURL(int parameterIndex)
        throws SQLException
    {
        // the engine has no values of this type
        jdbcDatabaseMetaData.unsupportedMethod("getURL");
        return null;
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("registerOutParameter(String)");
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("registerOutParameter(String)");
    }

    public void registerOutParameter(String parameterName, int sqlType)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("registerOutParameter(String)");
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        // The type name is ignored; only the type is recorded.
        registerOutParameter(parameterIndex, sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
        throws SQLException
    {
        // This call resets the scale to -1, so the given scale must be stored after it.
        registerOutParameter(parameterIndex, sqlType);
        outScales[parameterIndex - 1] = scale;
    }

    public void registerOutParameter(int parameterIndex, int sqlType)
        throws SQLException
    {
        checkIndex(parameterIndex);
        // A type of 0, which is Types.NULL, leaves the parameter counted as not registered.
        outTypes[parameterIndex - 1] = sqlType;
        outScales[parameterIndex - 1] = -1;
    }

    public void setAsciiStream(String parameterName, InputStream x, int length)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream(String)");
    }

    public void setAsciiStream(String parameterName, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream");
    }

    public void setAsciiStream(String parameterName, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream");
    }

    public void setBigDecimal(String parameterName, BigDecimal x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setBigDecimal(String)");
    }

    public void setBinaryStream(String parameterName, InputStream x, int length)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream(String)");
    }

    public void setBinaryStream(String parameterName, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream");
    }

    public void setBinaryStream(String parameterName, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream");
    }

    public void setBlob(String parameterName, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setBlob(String parameterName, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setBlob(String parameterName, Blob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setBoolean(String parameterName, boolean x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setBoolean(String)");
    }

    public void setByte(String parameterName, byte x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setByte(String)");
    }

    public void setBytes(String parameterName, byte[] x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setBytes(String)");
    }

    public void setCharacterStream(String parameterName, Reader x, int length)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream(String)");
    }

    public void setCharacterStream(String parameterName, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream");
    }

    public void setCharacterStream(String parameterName, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream");
    }

    public void setClob(String parameterName, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setClob(String parameterName, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setClob(String parameterName, Clob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setDate(String parameterName, Date x, Calendar cal)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setDate(String)");
    }

    public void setDate(String parameterName, Date x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setDate(String)");
    }

    public void setDouble(String parameterName, double x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setDouble(String)");
    }

    public void setFloat(String parameterName, float x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setFloat(String)");
    }

    public void setInt(String parameterName, int x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setInt(String)");
    }

    public void setLong(String parameterName, long x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setLong(String)");
    }

    public void setNCharacterStream(String parameterName, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNCharacterStream");
    }

    public void setNCharacterStream(String parameterName, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNCharacterStream");
    }

    public void setNClob(String parameterName, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNClob(String parameterName, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNClob(String parameterName, NClob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNString(String parameterName, String x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNString");
    }

    public void setNull(String parameterName, int sqlType, String typeName)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setNull(String)");
    }

    public void setNull(String parameterName, int sqlType)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setNull(String)");
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setObject(String)");
    }

    public void setObject(String parameterName, Object x, int targetSqlType)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setObject(String)");
    }

    public void setObject(String parameterName, Object x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setObject(String)");
    }

    public void setRowId(String parameterName, RowId x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setRowId");
    }

    public void setSQLXML(String parameterName, SQLXML x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setSQLXML");
    }

    public void setShort(String parameterName, short x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setShort(String)");
    }

    public void setString(String parameterName, String x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setString(String)");
    }

    public void setTime(String parameterName, Time x, Calendar cal)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setTime(String)");
    }

    public void setTime(String parameterName, Time x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setTime(String)");
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setTimestamp(String)");
    }

    public void setTimestamp(String parameterName, Timestamp x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setTimestamp(String)");
    }

    public void setURL(String parameterName, URL x)
        throws SQLException
    {
        // parameters are known by position only
        jdbcDatabaseMetaData.unsupportedMethod("setURL(String)");
    }

    public boolean wasNull()
        throws SQLException
    {
        // Refers to the last value read from the OUT values. Calling it before any CALL has run
        // fails.
        return outValues().wasNull();
    }

    // Runs the call, then keeps its OUT values.
    protected void executePrepared(int resultFlags)
        throws SQLException
    {
        // The OUT values can be read only after the execution has filled them in.
        super.executePrepared(resultFlags);
        // a callable statement may run any statement; only a CALL gives OUT values
        if (m_apiStatement.getCommand() instanceof callCommand)
        {
            // A statement other than a CALL leaves the OUT values of an earlier CALL in place.
            takeOutValues();
        }
    }

    // Keeps the values the procedure gave its OUT and INOUT parameters (as text, null for
    // SQL NULL), by the position of their markers among the call's arguments.
    private void takeOutValues()
        throws SQLException
    {
        expRoutine routine = ((callCommand) m_apiStatement.getCommand()).getRoutine();
        String[] values = routine.getProcedureOutParams();
        // There is one slot per marker, not per OUT parameter, so the values can be read by
        // parameter index.
        dtInterface[] row = new dtInterface[m_apiStatement.getMarkerListSize()];
        try
        {
            collxnVector markers = m_apiStatement.getParameterMarkers();
            for (int i = 0; i < row.length; i++)
            {
                String value = null;
                // Markers are matched by identity with the call's operands. A marker that is not
                // an OUT or INOUT operand reads as SQL NULL.
                for (int j = 0; j < values.length; j++)
                {
                    if (routine.getOperand(j) == markers.elementAt(i))
                    {
                        value = values[j];
                    }
                }
                // The value is built from "" first and then set to null, because the null is
                // marked on the value itself.
                row[i] = new dtString(value == null ? "" : value);
                if (value == null)
                {
                    row[i].setNullBufferRange();
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        // This replaces the values of the previous execution.
        outRow = new jdbcResultSet(row);
    }

    // A parameter index counts from 1 up to the number of markers (86040 otherwise).
    private void checkIndex(int parameterIndex)
        throws SQLException
    {
        if (outTypes == null)
        {
            // The arrays are sized to the number of markers when the first parameter is registered
            // or read. Every type starts at 0, meaning not registered.
            outTypes = new int[m_apiStatement.getMarkerListSize()];
            outScales = new int[outTypes.length];
        }
        // With 3 markers, indexes 1 to 3 are valid; 0 and 4 are rejected.
        if (parameterIndex < 1 || parameterIndex > outTypes.length)
        {
            throw new dbexcpException(86040).getSQLException();
        }
    }

    // The OUT values, for a registered OUT parameter after an execution (86040 otherwise).
    private jdbcResultSet outValue(int parameterIndex)
        throws SQLException
    {
        checkIndex(parameterIndex);
        // Type 0 means the parameter was never registered as OUT.
        if (outTypes[parameterIndex - 1] == 0)
        {
            throw new dbexcpException(86040).getSQLException();
        }
        return outValues();
    }

    private jdbcResultSet outValues()
        throws SQLException
    {
        // There are no OUT values until a CALL has run.
        if (outRow == null)
        {
            throw new dbexcpException(86028).getSQLException();
        }
        return outRow;
    }
}
