package com.taldevex.collxn;

import java.util.HashMap;
import java.util.Iterator;

// Map from long keys to objects (synchronized).
public class collxnLongToObjHashtable
{
    private final HashMap map;

    public collxnLongToObjHashtable(int initialCapacity)
    {
        // A negative capacity, which HashMap rejects, becomes 1.
        map = new HashMap(Math.max(initialCapacity, 1));
    }

    public synchronized Object get(long key)
    {
        return map.get(Long.valueOf(key));
    }

    public synchronized Object put(long key, Object value)
    {
        return map.put(Long.valueOf(key), value);
    }

    public synchronized Object remove(long key)
    {
        return map.remove(Long.valueOf(key));
    }

    public synchronized int size()
    {
        return map.size();
    }

    public synchronized void clear()
    {
        map.clear();
    }

    // Enumerates a snapshot of the values.
    public synchronized collxnVectorEnum elements()
    {
        // The copy is taken under the lock. Later puts and removes do not change an enumeration
        // already returned.
        collxnVector v = new collxnVector(map.size());
        for (Iterator it = map.values().iterator(); it.hasNext();)
        {
            v.addElement(it.next());
        }
        return v.elements();
    }
}
