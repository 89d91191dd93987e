package com.taldevex.cache;

// Buffer cache statistic counters: 0 virtual reads, 1 physical reads, 2 physical writes,
// 3 cache count.
class cacheStat
{
    private static long[] counters = new long[4];

    static synchronized void incDecStat(int counter, long delta)
    {
        // There is no bounds check: counter must be 0 to 3, or this throws
        // ArrayIndexOutOfBoundsException.
        counters[counter] += delta;
    }
}
