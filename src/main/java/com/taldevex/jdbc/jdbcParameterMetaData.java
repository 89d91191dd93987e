package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

// Descriptions of the parameter markers of a prepared statement.
public class jdbcParameterMetaData implements ParameterMetaData
{
    private collxnVector parameterMarkers;

    public jdbcParameterMetaData(collxnVector parameterMarkers)
    {
        this.parameterMarkers = parameterMarkers;
    }

    public String getParameterClassName(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getParameterCount()
        throws SQLException
    {
        return parameterMarkers == null ? 0 : parameterMarkers.size();
    }

    public int getParameterMode(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getParameterType(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getParameterTypeName(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPrecision(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getScale(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int isNullable(int param)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSigned(int param)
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

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
