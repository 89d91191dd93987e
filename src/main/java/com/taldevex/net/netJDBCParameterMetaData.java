package com.taldevex.net;

import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

// Client-side parameter meta data of the network JDBC driver, read from the server.
public class netJDBCParameterMetaData extends netJDBCPrimitives
    implements ParameterMetaData
{
    public netJDBCParameterMetaData(netJDBCConnection cnx, DataOutputStream dos, DataInputStream dis,
        int id)
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getParameterClassName(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getParameterCount() throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getParameterMode(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getParameterType(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getParameterTypeName(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPrecision(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getScale(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int isNullable(int param) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSigned(int param) throws SQLException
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
