package com.taldevex.jdbc;

import com.taldevex.session.sessionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

// Embedded driver for URLs of the form URL_PREFIX + "embedded:" + <database>[;option=value...].
public class jdbcEmbeddedDriver extends jdbcDriver
{
    /**
     * Matched ignoring case; everything after it is the database part handed on.
     */
    private static final String EMBEDDED_PREFIX = URL_PREFIX + "embedded:";

    public Connection connect(String url, Properties info)
        throws SQLException
    {
        if (!acceptsURL(url))
            return null;

        // the engine runs in this process as a new embedded session
        sessionManager.getSessionManager().setNewEmbeddedFlag(true);

        // Drop "embedded:", so the connection parses URL_PREFIX + <database>.
        String localURL = URL_PREFIX + url.substring(EMBEDDED_PREFIX.length());

        // The embedded flag is set before the connection is built, and only for a URL this driver
        // accepts.
        return new jdbcConnection(localURL, info.getProperty("user"), info.getProperty("password"),
            this, false, false);
    }

    /**
     * Accepts EMBEDDED_PREFIX + database.
     */
    public boolean acceptsURL(String url)
        throws SQLException
    {
        // Unlike jdbcDriver, any non-empty remainder is accepted, ':' and '/' included.
        return url.regionMatches(true, 0, EMBEDDED_PREFIX, 0, EMBEDDED_PREFIX.length()) &&
            (url.length() > EMBEDDED_PREFIX.length());
    }
}
