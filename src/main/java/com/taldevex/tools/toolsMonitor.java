package com.taldevex.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

// Monitor tool attached to a database; run by the database's monitor thread. init opens the
// tool's own connection on the URL it is handed, in the schema it is handed, takes a snapshot of
// the monitor figures and closes the connection again through quitForDb, so that it does not hold
// the database open; quitForDb closes that connection, or, when the database itself is closing
// (and ends the connection's session), only lets it go.
public class toolsMonitor
{
    private final String url;
    private final String schema;
    private boolean fromEmbeddedDB = false;
    private boolean dbCloseFlag = false;
    private Connection connection;

    public toolsMonitor(String url, String schema, Thread owner)
    {
        this.url = url;
        this.schema = schema;
    }

    // True when the tool runs in the process of the embedded database it watches.
    public void setFromEmbeddedDB(boolean fromEmbeddedDB)
    {
        this.fromEmbeddedDB = fromEmbeddedDB;
    }

    public void init()
    {
        try
        {
            if (!fromEmbeddedDB)
            {
                // Inside the embedded database the driver is already present; elsewhere, loading
                // the class registers it with DriverManager.
                Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
            }
            connection = DriverManager.getConnection(url);
            if (schema != null)
            {
                connection.createStatement().execute("SET SCHEMA \"" + schema + "\"");
            }
            connection.createStatement().execute("MONITOR CREATESNAPSHOT");
        }
        catch (Exception e)
        {
            System.err.println("toolsMonitor: " + e);
        }
        // Runs after a failure as well, so a connection opened before an error is not left open.
        quitForDb();
    }

    public void setDbCloseFlag(boolean dbCloseFlag)
    {
        this.dbCloseFlag = dbCloseFlag;
    }

    public void quitForDb()
    {
        // The field is cleared first, so a second call finds null and closes nothing.
        Connection closing = connection;
        connection = null;
        if (closing != null && !dbCloseFlag)
        {
            try
            {
                closing.close();
            }
            catch (SQLException e)
            {
                System.err.println("toolsMonitor: " + e);
            }
        }
    }
}
