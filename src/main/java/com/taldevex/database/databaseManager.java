package com.taldevex.database;

import java.util.Hashtable;
import java.util.Vector;

// Process-wide registry of the database objects, by name and by dbid (0, 1, 2, ... in creation order).
public class databaseManager
{
    private static databaseManager instance = null;

    // database objects indexed by dbid
    private static Vector databases = new Vector();

    // database objects keyed by upper-cased name
    private static Hashtable byName = new Hashtable();

    private databaseManager()
    {
    }

    /**
     * Returns the singleton database manager.
     */
    public static synchronized databaseManager getDatabaseManager()
    {
        if (instance == null)
        {
            instance = new databaseManager();
        }

        return instance;
    }

    /**
     * Returns the database object of that name, creating it (not opened) on first use.
     * Opening is left to the connection, once its session is current.
     */
    public database getDatabase(String name)
    {
        // byName and databases change only under this lock.
        synchronized (databases)
        {
            // Lookup ignores case, and the object keeps the name as first given.
            String key = name.toUpperCase();
            database db = (database)byName.get(key);

            if (db == null)
            {
                // A new dbid is the current size, so dbids stay 0, 1, 2 with no gaps.
                db = new database(databases.size(), name);
                databases.addElement(db);
                byName.put(key, db);
            }
            else if ((db.isShutdownCalled() || db.getFatalError() != null)
                && !db.isDatabaseOpen() && db.getSessionCount() == 0 && !db.getCloseFlag())
            {
                // a database closed by SHUTDOWN, or after a fatal error, opens again as a new
                // object, under its dbid
                db = new database(db.getDbid(), name);
                // The old object is replaced in both maps under the same dbid, so
                // getDatabase(dbid) gives the new one.
                databases.setElementAt(db, db.getDbid());
                byName.put(key, db);
            }

            return db;
        }
    }

    /**
     * Returns the database object with that dbid, or null if there is none.
     */
    public database getDatabase(int dbid)
    {
        synchronized (databases)
        {
            // A negative or unknown dbid gives null.
            if (dbid < 0 || dbid >= databases.size())
            {
                return null;
            }

            return (database)databases.elementAt(dbid);
        }
    }

    /**
     * Returns true when exactly one database object exists (dbid 0).
     */
    public static boolean isSingleDb()
    {
        // Objects are never removed here, so a size of 1 means only dbid 0 exists.
        return getLastDbid() == 1;
    }

    /**
     * Returns the dbid the next database will get; existing dbids are 0 to this minus one.
     */
    public static int getLastDbid()
    {
        return databases.size();
    }
}
