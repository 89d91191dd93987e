package com.taldevex.net;

import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

// Client-side result set meta data of the network JDBC driver, read from the server.
public class netJDBCResultSetMetaData extends netJDBCPrimitives
    implements ResultSetMetaData
{
    public netJDBCResultSetMetaData(netJDBCConnection cnx, DataOutputStream dos, DataInputStream dis,
        int id)
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getCatalogName(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnClassName(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnCount() throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnLabel(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnName(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnType(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPrecision(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getScale(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getSchemaName(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getTableName(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCurrency(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int isNullable(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReadOnly(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSearchable(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSigned(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isWritable(int column) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    // methods of newer JDBC versions

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
