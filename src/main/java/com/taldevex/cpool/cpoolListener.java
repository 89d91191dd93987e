package com.taldevex.cpool;

import com.taldevex.jdbc.jdbcConnPoolManager;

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

    public void connectionClosed(ConnectionEvent event)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void connectionErrorOccurred(ConnectionEvent event)
    {
        throw new UnsupportedOperationException("gap");
    }
}
