package com.taldevex.net;

import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

// JDBC driver for the network URL: connects to a database server over a socket.
public class netJDBCDriver implements Driver
{
    public Connection connect(String url, Properties info) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMajorVersion()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMinorVersion()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean jdbcCompliant()
    {
        throw new UnsupportedOperationException("gap");
    }

    // methods of newer JDBC versions

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        try
        {
            jdbcDatabaseMetaData.unsupportedMethod("getParentLogger");
        }
        catch (SQLException e)
        {
            throw new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
        }
        return null;
    }
}
