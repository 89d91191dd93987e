package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// Column descriptions of a result set, read from the engine result header.
public class jdbcResultSetMetaData implements ResultSetMetaData
{
    private apiResultHeader header;

    public jdbcResultSetMetaData(apiResultHeader header)
    {
        this.header = header;
    }

    public String getCatalogName(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnClassName(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnCount()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnDisplaySize(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnLabel(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnName(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnType(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnTypeName(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPrecision(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getScale(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getSchemaName(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getTableName(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isAutoIncrement(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCaseSensitive(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCurrency(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isDefinitelyWritable(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int isNullable(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReadOnly(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSearchable(int column)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSigned(int column)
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

    public boolean isWritable(int column)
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
}
