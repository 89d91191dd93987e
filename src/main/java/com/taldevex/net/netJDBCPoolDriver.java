package com.taldevex.net;

import com.taldevex.jdbc.jdbcPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

// Hands out pooled network connections for a data source that names a server.
public class netJDBCPoolDriver
{
    private jdbcPooledDataSource dataSource;

    public netJDBCPoolDriver(jdbcPooledDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public Connection getConnection(String user, String password) throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }
}
