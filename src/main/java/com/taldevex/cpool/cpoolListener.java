package com.taldevex.cpool;

import com.taldevex.jdbc.jdbcConnPoolManager;
import com.taldevex.jdbc.jdbcPooledConnection;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

// Listener on a pooled connection that hands closed connections back to the pool manager.
public class cpoolListener implements ConnectionEventListener
{
    private jdbcConnPoolManager poolManager;

    public cpoolListener(jdbcConnPoolManager poolManager)
    {
        this.poolManager = poolManager;
    }

    // The connection goes back to the pool (or is closed when the pool is full).
    public void connectionClosed(ConnectionEvent event)
    {
        // The event source must be a jdbcPooledConnection; any other source throws
        // ClassCastException here.
        jdbcPooledConnection connection = (jdbcPooledConnection) event.getSource();
        try
        {
            poolManager.connectionClosed(connection);
        }
        catch (SQLException e)
        {
            // a connection that cannot be made ready again is dropped
            connectionErrorOccurred(event);
        }
    }

    // A connection that had an error is dropped: it is closed and never pooled again.
    public void connectionErrorOccurred(ConnectionEvent event)
    {
        // Runs for the pool's own failed hand-backs as well as for reported errors.
        try
        {
            ((jdbcPooledConnection) event.getSource()).close();
        }
        catch (SQLException e)
        {
            // the connection is gone already
        }
    }
}
