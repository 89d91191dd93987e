package com.taldevex.api;

import com.taldevex.command.commandInterface;
import com.taldevex.session.sessionManager;

// Cache of compiled SQL commands of a database, keyed by user name and SQL text.
public class apiCache
{
    public apiCache()
    {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Returns the SQL cache of the current database.
     */
    public static apiCache getApiCache()
    {
        return sessionManager.getCurrentDatabase().getApiCache();
    }

    public boolean isCachingOn()
    {
        throw new UnsupportedOperationException("gap");
    }

    public apiCachedEntry get(String sqlString)
    {
        throw new UnsupportedOperationException("gap");
    }

    public apiCachedEntry put(String sqlString, commandInterface command)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void updateCounters(int compiles, int misses)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clear(boolean flag)
    {
        throw new UnsupportedOperationException("gap");
    }
}
