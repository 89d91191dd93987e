package com.taldevex.cache;

import java.util.Vector;

// Pool of page buffers shared by the cache; created and destroyed with the cache.
// Pages take their buffer from here and give it back when they leave the cache, so the buffers
// of evicted pages are reused instead of allocated again. At most poolSize buffers are kept.
class cacheBufPoolMgr
{
    /**
     * Static, so all caches in the JVM share one pool and one limit.
     */
    private static int poolSize;
    private static Vector pool;

    static synchronized void createBufferPool(int size)
    {
        poolSize = size;
        pool = new Vector(size);
    }

    /**
     * Drops the pooled buffers when the cache shuts down. The pool itself stays with its size,
     * as the cache manager creates it only once, so a database opened again later still pools.
     */
    static synchronized void destroyBufferPool()
    {
        if (pool != null)
        {
            pool.removeAllElements();
        }
    }

    /**
     * A zero-filled buffer of the given size: a pooled one of that size if there is one,
     * otherwise a new one. Without a pool every buffer is new.
     */
    static byte[] getBuffer(int size)
    {
        byte[] buffer = null;

        synchronized (cacheBufPoolMgr.class)
        {
            if (pool != null)
            {
                // Only buffers of exactly the requested size are reused; buffers of other page
                // sizes stay pooled. The scan runs from the end so that removal shifts nothing.
                for (int i = pool.size() - 1; i >= 0; i--)
                {
                    byte[] candidate = (byte[]) pool.elementAt(i);
                    if (candidate.length == size)
                    {
                        pool.removeElementAt(i);
                        buffer = candidate;
                        break;
                    }
                }
            }
        }

        // Zeroing happens outside the lock. The buffer has already left the pool, so only this
        // caller holds it.
        if (buffer == null)
        {
            return new byte[size];
        }

        // a pooled buffer still holds the bytes of its last page
        java.util.Arrays.fill(buffer, (byte) 0);
        return buffer;
    }

    // Gives a buffer back; it is dropped when the pool is full or gone.
    static synchronized void returnBuffer(byte[] buffer)
    {
        // Before createBufferPool, or when given null, nothing is kept.
        if (pool == null || buffer == null)
        {
            return;
        }
        // A buffer that does not fit is left to the garbage collector; a pool size of 0 or less
        // keeps nothing.
        if (pool.size() < poolSize)
        {
            pool.addElement(buffer);
        }
    }

    static synchronized int getPoolSize()
    {
        return poolSize;
    }

    static synchronized int getFreeBufferCount()
    {
        return (pool == null) ? 0 : pool.size();
    }
}
