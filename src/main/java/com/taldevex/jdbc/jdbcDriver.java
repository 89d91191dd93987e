package com.taldevex.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

// In-process driver for URLs of the form URL_PREFIX + <database>[;option=value...].
public class jdbcDriver
    implements Driver, jdbcInfoDriver
{
    // the URL prefix that jdbcConnPoolManager builds, less its "embedded:"
    public static final String URL_PREFIX = "jdbc:pointbase:";

    /**
     * Returns null rather than throwing for a URL of another form.
     */
    public Connection connect(String url, Properties info)
        throws SQLException
    {
        // null tells DriverManager to try its other drivers
        if (!acceptsURL(url))
            return null;

        // user and password are read from info; a missing one is passed on as null.
        return new jdbcConnection(url, info.getProperty("user"), info.getProperty("password"),
            this, false, false);
    }

    /**
     * Accepts URL_PREFIX + database name, where the name (up to the first ',' or ';') holds no
     * ':' or '/'; those belong to the embedded and network forms.
     */
    public boolean acceptsURL(String url)
        throws SQLException
    {
        // The prefix match ignores case.
        if (!url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length()))
            return false;

        // Example: URL_PREFIX + "sample;create=true" leaves "sample"; URL_PREFIX + "a,b;c" leaves
        // "a", since whichever of ',' and ';' comes first ends the name.
        String database = url.substring(URL_PREFIX.length());
        int options = database.length();

        if (database.indexOf(';') >= 0)
            options = database.indexOf(';');
        if ((database.indexOf(',') >= 0) && (database.indexOf(',') < options))
            options = database.indexOf(',');

        database = database.substring(0, options);

        // URL_PREFIX + "embedded:sample" fails on its ':', leaving it to jdbcEmbeddedDriver; an
        // empty name is refused.
        return (database.length() > 0) && (database.indexOf(':') < 0) && (database.indexOf('/') < 0);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
        throws SQLException
    {
        // No properties are described; connect reads only "user" and "password".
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

    public Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        try
        {
            jdbcDatabaseMetaData.unsupportedMethod("getParentLogger");
        }
        catch (SQLException e)
        {
            // Driver declares only SQLFeatureNotSupportedException here, so the error is rethrown
            // as one with the same message, state and code.
            throw new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
        }
        return null;
    }
}
