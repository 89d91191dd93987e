package com.taldevex.jdbc;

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
import java.util.Calendar;
import java.util.Map;

// Callable statement: a prepared stored procedure call with OUT parameters.
public class jdbcCallableStatement extends jdbcPreparedStatement implements CallableStatement
{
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
        throw new UnsupportedOperationException("gap");
    }

    public Array getArray(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Array getArray(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Blob getBlob(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Blob getBlob(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getBoolean(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getBoolean(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getByte(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getByte(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte[] getBytes(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte[] getBytes(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Reader getCharacterStream(String parameterName)
        throws SQLException
    {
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
        throw new UnsupportedOperationException("gap");
    }

    public Clob getClob(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(String parameterName, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(int parameterIndex, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getDouble(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getDouble(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public float getFloat(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public float getFloat(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getInt(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getInt(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long getLong(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long getLong(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public Object getObject(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public Object getObject(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Ref getRef(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Ref getRef(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public short getShort(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getString(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getString(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(String parameterName, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(int parameterIndex, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public URL getURL(String parameterName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public URL getURL(int parameterIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerOutParameter(String parameterName, int sqlType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerOutParameter(int parameterIndex, int sqlType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setAsciiStream(String parameterName, InputStream x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public void setBinaryStream(String parameterName, InputStream x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public void setByte(String parameterName, byte x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setBytes(String parameterName, byte[] x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setCharacterStream(String parameterName, Reader x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public void setDate(String parameterName, Date x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDouble(String parameterName, double x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFloat(String parameterName, float x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setInt(String parameterName, int x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setLong(String parameterName, long x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public void setNull(String parameterName, int sqlType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setObject(String parameterName, Object x, int targetSqlType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setObject(String parameterName, Object x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public void setString(String parameterName, String x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTime(String parameterName, Time x, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTime(String parameterName, Time x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTimestamp(String parameterName, Timestamp x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setURL(String parameterName, URL x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean wasNull()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }
}
