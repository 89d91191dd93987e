package com.taldevex.collxn;

import java.util.HashMap;
import java.util.Iterator;

// Map from int keys to objects (synchronized).
public class collxnIntToObjHashtable
{
    private final HashMap map;
    // Nominal table capacity: doubles when the table gets three quarters full.
    private int capacity;

    public collxnIntToObjHashtable()
    {
        // Default nominal capacity is 11.
        this(11);
    }

    public collxnIntToObjHashtable(int initialCapacity)
    {
        // A capacity of 0 or less becomes 1.
        capacity = Math.max(initialCapacity, 1);
        map = new HashMap(capacity);
    }

    public synchronized Object get(int key)
    {
        return map.get(Integer.valueOf(key));
    }

    public synchronized Object put(int key, Object value)
    {
        Object old = map.put(Integer.valueOf(key), value);
        // This capacity only tracks growth; the HashMap resizes on its own. From 11, the ninth
        // entry (9 > 33/4 = 8) makes it 23. Removals and clear never lower it.
        if (map.size() > capacity * 3 / 4)
        {
            capacity = capacity * 2 + 1;
        }
        return old;
    }

    public synchronized Object remove(int key)
    {
        return map.remove(Integer.valueOf(key));
    }

    public synchronized int size()
    {
        return map.size();
    }

    public synchronized int capacity()
    {
        return capacity;
    }

    public synchronized void clear()
    {
        map.clear();
    }

    // Enumerates a snapshot of the values.
    public synchronized collxnVectorEnum elements()
    {
        collxnVector v = new collxnVector(map.size());
        for (Iterator it = map.values().iterator(); it.hasNext();)
        {
            v.addElement(it.next());
        }
        return v.elements();
    }

    // Enumerates a snapshot of the keys.
    public synchronized collxnIntToObjHashtableEnum keys()
    {
        // Keys come in HashMap iteration order, not insertion order.
        int[] keys = new int[map.size()];
        int i = 0;
        for (Iterator it = map.keySet().iterator(); it.hasNext();)
        {
            keys[i++] = ((Integer) it.next()).intValue();
        }
        return new collxnIntToObjHashtableEnum(keys);
    }
}
