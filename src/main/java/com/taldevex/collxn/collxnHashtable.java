package com.taldevex.collxn;

import java.util.HashMap;

// Map from object keys to objects (wraps java.util.HashMap, synchronized).
public class collxnHashtable
{
    private final HashMap map = new HashMap();

    /**
     * Every access is synchronized on the wrapper, so a get never sees a put half done.
     */
    public synchronized Object get(Object key)
    {
        return map.get(key);
    }

    public synchronized Object put(Object key, Object value)
    {
        return map.put(key, value);
    }
}
