package com.taldevex.cache;

import com.taldevex.session.sessionManager;

// Background thread that writes dirty pages and makes room in the cache.
// It sleeps until setHaveWork(true) and then runs one round of cacheManager.evictUnusedPages,
// which writes dirty pages and drops clean unpinned ones down to the low water mark. Threads
// waiting in testAndWaitForMakeRoom are woken after each round.
public class cacheWriter extends Thread
{
    // Longest wait of a caller for one round of the writer, in milliseconds.
    private static final long makeRoomWait = 100;

    /**
     * These are volatile so getApproxHaveWork can read without the lock; writes happen under the
     * monitor.
     */
    private volatile boolean haveWork = false;
    private volatile boolean stopWork = false;

    // Number of finished rounds; waiters use it to see that a round went by.
    private long rounds = 0;

    public cacheWriter()
    {
        // As a daemon, the writer does not keep the JVM alive at exit.
        setDaemon(true);
    }

    public void run()
    {
        while (true)
        {
            synchronized (this)
            {
                // The loop covers spurious wake-ups; an interrupt is ignored and the wait resumes.
                while (!haveWork && !stopWork)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                // Stop wins over pending work; the last notifyAll releases threads waiting for a
                // round.
                if (stopWork)
                {
                    rounds++;
                    notifyAll();
                    break;
                }
                // This is cleared before evicting, so a request made during the round starts
                // another round.
                haveWork = false;
            }

            try
            {
                // This runs outside the monitor, so setHaveWork and waiters are not blocked while
                // pages are written.
                cacheManager.evictUnusedPages();
            }
            catch (Throwable t)
            {
                // the writer must stay up; the error is reported and the next round tries again
                try
                {
                    sessionManager.printErrorInfo("cacheWriter: " + t.toString());
                }
                catch (Throwable ignore)
                {
                }
            }

            synchronized (this)
            {
                rounds++;
                notifyAll();
            }
        }
    }

    public void setHaveWork(boolean haveWork)
    {
        synchronized (this)
        {
            this.haveWork = haveWork;
            if (haveWork)
            {
                notifyAll();
            }
        }
    }

    // Read without the lock, so it may be stale.
    public boolean getApproxHaveWork()
    {
        return haveWork;
    }

    /**
     * Waits, at most makeRoomWait milliseconds, for the writer to finish a round when the cache is
     * full. When no round finished in that time (the caller may hold the page table the writer
     * needs, as a page initialized inside the cache manager does), the caller makes room itself.
     * Returns at once when the writer has stopped.
     */
    public void testAndWaitForMakeRoom()
    {
        boolean roundDone;
        synchronized (this)
        {
            if (stopWork || !isAlive())
            {
                return;
            }
            long startRound = rounds;
            long deadline = System.currentTimeMillis() + makeRoomWait;
            // The deadline is recomputed on each wake-up, so spurious or early wake-ups do not
            // stretch the wait past makeRoomWait.
            while (rounds == startRound && !stopWork)
            {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                {
                    break;
                }
                try
                {
                    wait(left);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait early; the caller then makes room itself.
                    break;
                }
            }
            roundDone = (rounds != startRound) || stopWork;
        }

        if (!roundDone)
        {
            try
            {
                // This runs outside this object's monitor, so it can overlap a round of the writer
                // thread.
                cacheManager.evictUnusedPages();
            }
            catch (Exception e)
            {
                sessionManager.printErrorInfo("cacheWriter: " + e.toString());
            }
        }
    }

    // The thread ends at its next wake-up; shutdownCache wakes it with setHaveWork(true).
    public void setStopWork()
    {
        synchronized (this)
        {
            stopWork = true;
            notifyAll();
        }
    }
}
