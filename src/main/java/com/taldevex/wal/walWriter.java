package com.taldevex.wal;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;

// Background thread that writes the queued log records of a wal manager to its log files.
public class walWriter extends Thread
{
    // longest wait between two writes when nobody asks for one, in milliseconds
    private static final long IDLE_WAIT = 1000;

    private walManager manager;
    private database db;

    private boolean haveWork = false;
    private boolean stopWork = false;

    public walWriter(walManager manager, database db)
    {
        this.manager = manager;
        this.db = db;
        setName("walWriter");
        // A daemon thread does not keep the JVM alive once the other threads have ended.
        setDaemon(true);
    }

    /**
     * Writes the queued records whenever work is signalled (and at least once a second) until
     * told to stop; a failure is left as the database's fatal error by the wal manager.
     */
    public void run()
    {
        while (true)
        {
            synchronized (this)
            {
                // The flags are checked under the same lock the setters take, so a signal sent
                // before the wait is not lost.
                if (!haveWork && !stopWork)
                {
                    try
                    {
                        // A notify, a timeout or a spurious wakeup all fall through to a write
                        // unless stopped, giving at least one write per IDLE_WAIT.
                        wait(IDLE_WAIT);
                    }
                    catch (InterruptedException e)
                    {
                        // look at the flags again
                    }
                }
                // Stop wins over pending work; records still queued are not written after it.
                if (stopWork)
                {
                    return;
                }
            }

            try
            {
                manager.writeLogRecords(db);
            }
            catch (dbexcpException e)
            {
                // the fatal error is set; wait for the stop signal
                synchronized (this)
                {
                    // Without clearing, the loop would retry with no pause; now it retries once
                    // per IDLE_WAIT until stopped.
                    haveWork = false;
                }
            }
            catch (RuntimeException e)
            {
                // Other unchecked failures are kept as fatal error 60000 with the exception's
                // text, so the thread survives them.
                manager.setFatalError(new dbexcpException(60000, e.toString()));
                synchronized (this)
                {
                    haveWork = false;
                }
            }
        }
    }

    public synchronized void setHaveWork()
    {
        haveWork = true;
        notifyAll();
    }

    public synchronized void resetHaveWork()
    {
        haveWork = false;
    }

    public synchronized void setStopWork()
    {
        stopWork = true;
        notifyAll();
    }
}
