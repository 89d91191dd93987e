package com.taldevex.net;

import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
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

    // A connection from the pool of the server the data source names, at its port (or the
    // setting server.port), under the user given or else the data source's.
    public Connection getConnection(String user, String password) throws SQLException
    {
        dbgaSessionIniProps props = dbgaMain.setSessionProps(null);
        // A port of 0 counts as unset, so the server.port setting is used instead.
        int port = dataSource.getPortNumber() != 0 ? dataSource.getPortNumber()
            : props.getIntValue("server.port");
        // getDbIni settings follow the database name after a semicolon: "sales" with "a=1" gives
        // "sales;a=1". A null adds nothing.
        String options = dataSource.getDbIni() == null ? "" : ";" + dataSource.getDbIni();
        // Only a null user or password falls back to the data source's. An empty one is sent as it
        // is.
        return new netJDBCConnection(dataSource.getServerName(), port,
            dataSource.getDatabaseName() + options, user != null ? user : dataSource.getUser(),
            password != null ? password : dataSource.getPassword(),
            netJDBCDriver.isEncrypted(props, options), true);
    }
}
