package com.taldevex.cache;

// Background thread that writes dirty pages and makes room in the cache.
public class cacheWriter extends Thread
{
    public void run()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setHaveWork(boolean haveWork)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getApproxHaveWork()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void testAndWaitForMakeRoom()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setStopWork()
    {
        throw new UnsupportedOperationException("gap");
    }
}
