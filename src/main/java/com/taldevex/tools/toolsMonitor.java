package com.taldevex.tools;

// Monitor tool attached to a database; run by the database's monitor thread.
public class toolsMonitor
{
    public toolsMonitor(String url, String schema, Thread owner)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFromEmbeddedDB(boolean fromEmbeddedDB)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void init()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDbCloseFlag(boolean dbCloseFlag)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void quitForDb()
    {
        throw new UnsupportedOperationException("gap");
    }
}
