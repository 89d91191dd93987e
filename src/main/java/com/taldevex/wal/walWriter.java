package com.taldevex.wal;

import com.taldevex.database.database;

// Background thread that writes the queued log records of a wal manager to its log files.
public class walWriter extends Thread
{
    private walManager manager;
    private database db;

    public walWriter(walManager manager, database db)
    {
        this.manager = manager;
        this.db = db;
    }

    public void run()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setHaveWork()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void resetHaveWork()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setStopWork()
    {
        throw new UnsupportedOperationException("gap");
    }
}
