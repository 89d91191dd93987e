package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

// Result set that fetches the rows of one engine result of a statement block by block.
public class jdbcResultSet implements ResultSet
{
    /**
     * For subclasses that build their rows themselves.
     */
    protected jdbcResultSet()
    {
    }

    public jdbcResultSet(apiResultHeader header, jdbcStatement statement, int number)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean absolute(int row)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void afterLast()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void beforeFirst()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void cancelRowUpdates()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearWarnings()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void deleteRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int findColumn(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean first()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Array getArray(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Array getArray(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getAsciiStream(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getAsciiStream(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public BigDecimal getBigDecimal(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getBinaryStream(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getBinaryStream(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Blob getBlob(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Blob getBlob(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getBoolean(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getBoolean(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getByte(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte getByte(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte[] getBytes(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte[] getBytes(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Reader getCharacterStream(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Reader getCharacterStream(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Clob getClob(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Clob getClob(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getConcurrency()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getCursorName()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(String columnLabel, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(int columnIndex, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Date getDate(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getDouble(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public double getDouble(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFetchDirection()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFetchSize()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public float getFloat(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public float getFloat(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getHoldability()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getHoldability");
        return 0;
    }

    public int getInt(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getInt(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long getLong(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long getLong(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSetMetaData getMetaData()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Reader getNCharacterStream(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public Reader getNCharacterStream(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public NClob getNClob(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public NClob getNClob(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public String getNString(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public String getNString(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public <T> T getObject(String columnLabel, Class<T> type)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public Object getObject(String columnLabel, Map<String,Class<?>> map)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object getObject(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public <T> T getObject(int columnIndex, Class<T> type)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public Object getObject(int columnIndex, Map<String,Class<?>> map)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object getObject(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Ref getRef(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Ref getRef(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public RowId getRowId(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public RowId getRowId(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public SQLXML getSQLXML(String columnLabel)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public SQLXML getSQLXML(int columnIndex)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    public short getShort(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public short getShort(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Statement getStatement()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getString(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getString(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(String columnLabel, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(int columnIndex, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Time getTime(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Timestamp getTimestamp(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getType()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public URL getURL(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public URL getURL(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getUnicodeStream(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public InputStream getUnicodeStream(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void insertRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isAfterLast()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isBeforeFirst()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isClosed()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isClosed");
        return false;
    }

    public boolean isFirst()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isLast()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public boolean last()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void moveToCurrentRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void moveToInsertRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean next()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean previous()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void refreshRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean relative(int rows)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean rowDeleted()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean rowInserted()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean rowUpdated()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFetchDirection(int direction)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFetchSize(int rows)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }

    public void updateArray(String columnLabel, Array x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateArray(int columnIndex, Array x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(String columnLabel, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateAsciiStream(int columnIndex, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateAsciiStream");
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(String columnLabel, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBinaryStream(int columnIndex, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBinaryStream");
    }

    public void updateBlob(String columnLabel, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(String columnLabel, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(String columnLabel, Blob x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBlob(int columnIndex, InputStream x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(int columnIndex, InputStream x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateBlob");
    }

    public void updateBlob(int columnIndex, Blob x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBoolean(String columnLabel, boolean x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBoolean(int columnIndex, boolean x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateByte(String columnLabel, byte x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateByte(int columnIndex, byte x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBytes(String columnLabel, byte[] x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateBytes(int columnIndex, byte[] x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateCharacterStream(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateCharacterStream");
    }

    public void updateClob(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(String columnLabel, Clob x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateClob(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateClob");
    }

    public void updateClob(int columnIndex, Clob x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateDate(String columnLabel, Date x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateDate(int columnIndex, Date x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateDouble(String columnLabel, double x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateDouble(int columnIndex, double x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateFloat(String columnLabel, float x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateFloat(int columnIndex, float x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateInt(String columnLabel, int x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateInt(int columnIndex, int x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateLong(String columnLabel, long x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateLong(int columnIndex, long x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNCharacterStream(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNCharacterStream");
    }

    public void updateNClob(String columnLabel, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(String columnLabel, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(String columnLabel, NClob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, Reader x, long length)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, Reader x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNClob(int columnIndex, NClob x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNClob");
    }

    public void updateNString(String columnLabel, String x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNString");
    }

    public void updateNString(int columnIndex, String x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateNString");
    }

    public void updateNull(String columnLabel)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateNull(int columnIndex)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateObject(String columnLabel, Object x, int targetSqlType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateObject(String columnLabel, Object x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateObject(int columnIndex, Object x, int targetSqlType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateObject(int columnIndex, Object x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateRef(String columnLabel, Ref x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateRef(int columnIndex, Ref x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateRow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateRowId(String columnLabel, RowId x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateRowId");
    }

    public void updateRowId(int columnIndex, RowId x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateRowId");
    }

    public void updateSQLXML(String columnLabel, SQLXML x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateSQLXML");
    }

    public void updateSQLXML(int columnIndex, SQLXML x)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("updateSQLXML");
    }

    public void updateShort(String columnLabel, short x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateShort(int columnIndex, short x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateString(String columnLabel, String x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateString(int columnIndex, String x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateTime(String columnLabel, Time x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateTime(int columnIndex, Time x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateTimestamp(String columnLabel, Timestamp x)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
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
