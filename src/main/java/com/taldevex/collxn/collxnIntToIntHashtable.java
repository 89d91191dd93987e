package com.taldevex.collxn;

import java.util.HashMap;

// Map from int keys to int values (synchronized).
public class collxnIntToIntHashtable
{
    private final HashMap map = new HashMap();

    public synchronized void put(int key, int value)
    {
        // Keys and values are boxed. A second put with the same key replaces the value.
        map.put(Integer.valueOf(key), Integer.valueOf(value));
    }
}
