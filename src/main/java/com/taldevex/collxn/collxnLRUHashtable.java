package com.taldevex.collxn;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import com.taldevex.cache.cacheCorePage;

// Map from long keys to cache pages kept in least-recently-used order (oldest first).
// It never drops entries by itself; the cache decides what to evict.
public class collxnLRUHashtable
{
    private final LinkedHashMap map;
    // Key of each stored page, so that a page can be touched without knowing its key.
    private final IdentityHashMap keyOfPage;

    public collxnLRUHashtable(int initialCapacity)
    {
        // Access order: every get moves the entry to the end, so iteration starts with the least
        // recently used page.
        map = new LinkedHashMap(Math.max(initialCapacity, 1), 0.75f, true);
        keyOfPage = new IdentityHashMap();
    }

    public synchronized Object put(long key, cacheCorePage page)
    {
        Object old = map.put(Long.valueOf(key), page);
        if (old != null)
        {
            // The replaced page loses its reverse entry, so it no longer finds this key.
            keyOfPage.remove(old);
        }
        // Pages are told apart by reference, not by equals. A page stored under two keys keeps
        // only the last key here.
        keyOfPage.put(page, Long.valueOf(key));
        return old;
    }

    public synchronized Object remove(long key)
    {
        Object old = map.remove(Long.valueOf(key));
        if (old != null)
        {
            keyOfPage.remove(old);
        }
        return old;
    }

    // Looks a page up by key, marking it most recently used.
    public synchronized cacheCorePage getPage(long key)
    {
        return (cacheCorePage) map.get(Long.valueOf(key));
    }

    // Marks a stored page most recently used; returns it, or null if it is not stored.
    public synchronized cacheCorePage getPage(cacheCorePage page)
    {
        // map.get with the stored key also moves the page to the most recent end.
        Object key = keyOfPage.get(page);
        if (key == null)
        {
            return null;
        }
        return (cacheCorePage) map.get(key);
    }

    public synchronized int size()
    {
        return map.size();
    }

    public synchronized void clear()
    {
        map.clear();
        // Both maps are cleared together so no stale reverse key remains.
        keyOfPage.clear();
    }

    // Enumerates a snapshot of the pages, least recently used first.
    public synchronized collxnVectorEnum elements()
    {
        collxnVector v = new collxnVector(map.size());
        // Iterating the values does not change the access order.
        for (Iterator it = map.values().iterator(); it.hasNext();)
        {
            v.addElement(it.next());
        }
        return v.elements();
    }
}
