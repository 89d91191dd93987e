package com.taldevex.cache;

import java.util.Vector;

// Pool of page buffers shared by the cache; created and destroyed with the cache.
class cacheBufPoolMgr
{
    private static int poolSize;
    private static Vector pool;

    static synchronized void createBufferPool(int size)
    {
        poolSize = size;
        pool = new Vector(size);
    }

    static synchronized void destroyBufferPool()
    {
        pool = null;
        poolSize = 0;
    }
}
