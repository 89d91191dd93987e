package com.taldevex.api;

import com.taldevex.command.commandInterface;
import com.taldevex.session.sessionManager;

import java.util.Enumeration;
import java.util.Hashtable;

// Cache of compiled SQL commands of a database, keyed by user name and SQL text.
public class apiCache
{
    // most entries kept; a put beyond it first drops the entries not in use
    private static final int MAX_ENTRIES = 256;

    // apiCachedEntry by cache key
    private Hashtable entries;

    private boolean cachingOn;

    // compiles and cache misses counted so far
    private int compileCount;
    private int missCount;

    public apiCache()
    {
        entries = new Hashtable();
        cachingOn = true;
        compileCount = 0;
        missCount = 0;
    }

    /**
     * Returns the SQL cache of the current database.
     */
    public static apiCache getApiCache()
    {
        return sessionManager.getCurrentDatabase().getApiCache();
    }

    public boolean isCachingOn()
    {
        return cachingOn;
    }

    /**
     * The entry for the key when it is free: it is then marked in use until closed. An entry in
     * use by another statement is not shared; null then, as on a miss.
     */
    public synchronized apiCachedEntry get(String sqlString)
    {
        apiCachedEntry entry = (apiCachedEntry) entries.get(sqlString);
        // An entry taken by another statement gives null, like a miss, so the caller compiles its
        // own command. Two statements never share one command.
        if (entry == null || !entry.take())
        {
            return null;
        }
        return entry;
    }

    /**
     * Enters a command just compiled, in use by the statement that compiled it. An entry
     * already held under the key is kept when in use.
     */
    public synchronized apiCachedEntry put(String sqlString, commandInterface command)
    {
        apiCachedEntry entry = new apiCachedEntry(this, command);
        apiCachedEntry old = (apiCachedEntry) entries.get(sqlString);
        if (old == null || !old.isInUse())
        {
            // Putting under a key already held does not grow the table, so only a new key can need
            // room.
            if (old == null && entries.size() >= MAX_ENTRIES)
            {
                dropUnused();
            }
            // When every entry is in use, nothing is dropped and the new entry is returned
            // uncached. Its close then frees only itself.
            if (entries.size() < MAX_ENTRIES)
            {
                entries.put(sqlString, entry);
            }
        }
        return entry;
    }

    public synchronized void updateCounters(int compiles, int misses)
    {
        compileCount += compiles;
        missCount += misses;
    }

    /**
     * Empties the cache. Entries still in use are dropped from the cache at once and die when
     * their statements close them.
     * @param turnOn true to switch caching on again as well
     */
    public synchronized void clear(boolean turnOn)
    {
        entries.clear();
        if (turnOn)
        {
            cachingOn = true;
        }
    }

    // an entry closed by its statement is free again while still cached
    synchronized void entryClosed(apiCachedEntry entry)
    {
        // The entry is freed under the cache's lock, so this stays in step with take in get.
        entry.free();
    }

    private void dropUnused()
    {
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            if (!((apiCachedEntry) entries.get(key)).isInUse())
            {
                entries.remove(key);
            }
        }
    }
}
