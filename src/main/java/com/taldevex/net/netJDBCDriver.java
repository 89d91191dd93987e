package com.taldevex.net;

import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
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
    // The network URL: URL_PREFIX host[:port]/database[;option=value...]. The port defaults to
    // the setting server.port; the option crypto.communicationEnabled=true (or that setting)
    // encrypts the connection.
    static final String URL_PREFIX = "jdbc:pointbase://";

    /**
     * Per the Driver contract, a URL that is not ours yields null so DriverManager can try other
     * drivers.
     */
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        dbgaSessionIniProps props = dbgaMain.setSessionProps(null);
        String address = url.substring(URL_PREFIX.length(), url.indexOf('/', URL_PREFIX.length()));
        String database = url.substring(URL_PREFIX.length() + address.length() + 1);
        // The setting applies only when the address names no port.
        int port = props.getIntValue("server.port");
        if (address.indexOf(':') >= 0)
        {
            // A port that is not a number throws NumberFormatException out of connect.
            port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
            address = address.substring(0, address.indexOf(':'));
        }
        // The database text keeps its options so the server receives them. A missing user or
        // password is null.
        return new netJDBCConnection(address, port, database, info.getProperty("user"),
            info.getProperty("password"), isEncrypted(props, database), false);
    }

    // Whether a connection is encrypted: by the setting crypto.communicationEnabled, or by the
    // option crypto.communicationEnabled=true in the text of its database and options.
    static boolean isEncrypted(dbgaSessionIniProps props, String options)
    {
        // The option is matched ignoring case, anywhere in the text. A true setting encrypts
        // regardless of the URL.
        return props.getBooleanValue("crypto.communicationEnabled")
            || options.toLowerCase().indexOf("crypto.communicationenabled=true") >= 0;
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        return url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length())
            && url.indexOf('/', URL_PREFIX.length()) > URL_PREFIX.length();
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        // No connection properties are described; user and password are read directly from info.
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 5;
    }

    public int getMinorVersion()
    {
        return 4;
    }

    public boolean jdbcCompliant()
    {
        return true;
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
