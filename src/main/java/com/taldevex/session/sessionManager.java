package com.taldevex.session;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.database.databaseTraceLog;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLSN;

import java.sql.SQLException;

/**
 * <p>The <code>sessionManager</code> maintains the connected, active 
 * sessions against each loaded database.
 */

public class sessionManager 
{
    /**
     * The singleton for this.
     */
    private static sessionManager instance = null;

    /**
     * flag that states we are doing embedded, and want a
     * new session
     */
    private static boolean newEmbeddedFlag = false;
    
    /**
     * flag that states we are opening from a dbserver context
     */
    private static boolean serverFlag = false;

    /**
     * The index value as identifier for the created session
     */
    private static int sessionIdCounter = 0;
    /**
     * Each thread has its own current session, set by every add method; threads that never set one
     * read null.
     */
    private static ThreadLocal currentSessionHolder = new ThreadLocal();

    /**
     * Active Sessions
     */
    private collxnIntToObjHashtable sessions;

    /**
     * Session Count for all sessions
     */
    private int sessionCount = 0;

    /**
     * The flag to tell this session manager to ignore any XA
     * when closing a database
     */
    private boolean ignoreXA = false;

    /**
     * Internal session Count
     */
    private int internalSessionCount = 0;

    /**
     * Default sessionmanager constructor
     */
    private sessionManager() {

        /**
         * Initialize the collections
         */
        sessions = new collxnIntToObjHashtable(23);
    }

    /**
     * Returns the singleton session manager.
     * 
     * @return sessionManager    The session manager
     */
    public static sessionManager getSessionManager() {

        // Created on the first call; every later call returns this same instance.
        if (instance == null) {
	        instance = new sessionManager();
        }
        
        return instance;

    } // end method getSessionManager()

    /**
     * A new session for a particular database.
     * 
     * @param databaseName   The name of the database that will be owned by
     *                       the session.
     */
    public session addSession(String databaseName) throws dbexcpException {
        // Uses the same fixed string as both user name and password.
        return addSession("PBPUBLIC", "PBPUBLIC", databaseName);
    }  // end method addSession(String)

    /**
     * Verify that in a situation where only one database is supposed to be
     * active at a time, the first registered session is on the same database
     *
     * @param databaseName  The name of the database
     * @exception dbexcpException Thrown if the first session is a non-internal
     *            session on a different database
     */
    public void verifyMultipleDatabases(String databaseName) throws dbexcpException
    {
        // if we are already connected to one database, check the name
        if (sessionCount - internalSessionCount > 0) {
            
            // only the first session is checked
            collxnIEnumerator sessionEnum = sessions.elements();
            
            // Only the first session from the enumeration is checked, in whatever order the
            // hashtable yields them. If that session is internal, no check is made at all.
            if (sessionEnum.hasMoreElements()) {
                
                session s = (session)sessionEnum.nextElement();
                
                // note that the internal session should have the same db name
                String curDbName = s.getDatabaseName();
                
                if (!s.getInternalSessionFlag()) {
                    // The names are compared ignoring case, so "DB1" and "db1" count as the same
                    // database.
                    if (!curDbName.equalsIgnoreCase(databaseName)) {
                        throw new dbexcpException(
                            2006,
                            "Unable to open two databases " + 
                                curDbName + " and " + databaseName +        
                                " at the same time on server option");        
                    } // end if curDbName.equals(databaseName)
                } // end if not internal
                
            } // end if more elements
            
        } // end if open connection

    } // end method verifyMultipleDatabases() 

    /**
     * This session addition works for the case when there's a 
     * user/password pair.
     * 
     * @param userName      The user name
     * @param password      The password
     * @param databaseName  The database that will be associated with this 
     *                      session.
     */
    public session addSession(String userName, String password, 
						      String databaseName) 
	    throws dbexcpException {
                
        session s = null;
        
        boolean flag = true;

        // The loop repeats until the database obtained is not closing. Each pass fetches it again
        // from the database manager, so a database closed meanwhile is opened again.
        while (flag) {
        
            // get the database object
            database db = databaseManager.getDatabaseManager().getDatabase(databaseName);
                
            // This is called before the sessions lock is taken, so the wait does not hold that
            // lock.
            db.waitOnCloseFlag();
            
            synchronized(sessions) {
          
                // If the database is being closed, go through the
                // process of opening it again.
                if (db.getCloseFlag()) {
                    // The close flag is checked again under the lock, since deleteSession may set
                    // it between the wait and the lock. The continue releases the lock and starts
                    // over.
                    continue;
                }
                else {
                    flag = false;
                }
            
                // check the allowed number of connections
                int count = dbgaMain.getProcessIniProps().getIntValue("connections");

                // A "connections" value of 0 means no limit. Internal sessions are not counted.
                // With a limit of 5, 7 sessions of which 2 are internal, 5 >= 5 and the new
                // session is refused with 83003.
                if (count != 0) {

                    // check to see if the number of connections has reached
                    // the allowable number of connections already.
                    if (sessionCount - internalSessionCount >= count) {

                        // Throw an exception that the connection limit is reached.
                        Object[] params2 = { new Integer(count) };
                    
                        throw new dbexcpException(
                            83003, params2);
                    } // end if reached count
                } // end if count != 0

                // create a new session that contains the database
                // their userid and the database name
                s =	new session(db,	userName, password, 
                    databaseName);

                // add our session to the container keyed on 
                // the session id
                sessions.put(s.getSessionId(), s);

                // The map entry, the manager counts and the database count all change under the
                // same lock, which deleteSession also takes.
                sessionCount++;

                // set the current session on this thread
                setCurrentSession(s);
                
                // Increase the session count for this database
                s.getDatabase().incSessionCount();
            } // end sync

        } // end loop for closeflag

        return s;

    } // end method addSession(String, String, String)

    /**
     * Adds an internal administrator session based on a parent session.
     * 
     * @param parentSess  The parent session.
     */
    public session addInternalSession(session parentSess) 
	    throws dbexcpException {

        session s = null;
        
        // After this block the internal session is the current session of this thread, replacing
        // the parent; a caller that needs the parent back must set it again.
        synchronized(sessions) {

            // The internal session takes the parent's database, properties, schema, path and
            // owner, so its work runs in the parent's context.
            s =	new session(parentSess.getDatabase(), 
			    "INTERNAL_SYSTEM_ADMINISTRATOR", 
			    "POINTBASE_06012001",
			    parentSess.getDatabaseName(),
			    parentSess.getSessionIniProps());
            
            s.setSchemaName(parentSess.getCurrentSchemaName());
            
            s.setCurrentPath(parentSess.getCurrentPath());
            
            s.setDBOwnerName(parentSess.getDBOwnerName());
            
            s.setDBOwnerId(parentSess.getDBOwnerId());
            
            // Every internal session gets user id 2.
            s.setUserId(2);
            
            s.setAutoCommit(false);
            
            // Internal sessions are left out of the connection limit and the single-database
            // check.
            s.setInternalSessionFlag(true);
            
            sessions.put(s.getSessionId(), s);
            
            sessionCount++;
           
            internalSessionCount++;
            
            // set the current session on this thread
            setCurrentSession(s);
            
            // Increase the session count for this database
            s.getDatabase().incSessionCount();
        }

        return s;
        
    } // end method addInternalSession(session)

    /**
     * Adds an internal administrator session for a database.
     * 
     * @param db  The database.
     */
    public session addInternalSession(database db) 
	    {
        // If no session exists at all, this returns null and creates nothing.
        session s = null;
        // if there are no sessions at all, then there would be no
        // internal session either.
        if (sessionCount == 0)
	        return null;
        
        synchronized(sessions) {

            // Unlike the parent-based overload, this takes its properties from the database
            // defaults and keeps the default schema and path.
            s =	new session(db, 
			    "INTERNAL_SYSTEM_ADMINISTRATOR", 
			    "POINTBASE_06012001",
			    db.getDatabaseName(),
                db.getDefDbSessProps());
          
            s.setUserId(2);
            
            s.setAutoCommit(false);
            
            s.setInternalSessionFlag(true);
            
            sessions.put(s.getSessionId(), s);
            
            sessionCount++;
            
            internalSessionCount++;
            
            // set the current session on this thread
            setCurrentSession(s);
            
            // Increase the session count for this database
            db.incSessionCount();
            
            // terminateDBSessions counts this flagged internal session as the one extra session
            // allowed, and waits until the flag is cleared.
            db.setStatSessionFlag(true);
        }

        return s;
        
    } // end method addInternalSession(database)

    /**
     * Sets the current session to the given one in the thread local storage.
     * 
     * @param s  The new current session.
     */
    public void setCurrentSession(session s) {

        currentSessionHolder.set(s);

    } // end method setCurrentSession(session)

    /**
     * Terminates all the sessions by closing their JDBC connections.
     */
    public void terminateAllSessions() throws dbexcpException {
    
        // The map is cleared after all closes are tried. The session counts and the per-database
        // counts are not changed here.
        synchronized (sessions) {
    
            collxnIEnumerator sessionEnum = sessions.elements();
        
            while (sessionEnum.hasMoreElements()) {
                session session = (session)sessionEnum.nextElement();

                // A failed close is logged and the loop goes on, so one bad connection does not
                // stop the others.
                try {
                    // close the jdbc connection
                    if (session.getJDBCConnection() != null)
                        session.getJDBCConnection().close();
                } catch (SQLException e) {
                    getCurrentTraceLog().printErrorInfo(e.toString());
                } // end catch
            
            } // end while

            // Clean up sessions
            sessions.clear();
        
        } // end synchronized
            
    } // end method terminateAllSessions()
    
    /**
     * Terminates all the connections to a database and wait until
     * the database's stat session flag is cleared.
     * @param db, the db object
     * @param flag, true to terminate connections automatically and
     *              false to check if connection is more than one(excluding
     *              internal conn.)
     */
    public void terminateDBSessions(database db, boolean flag) throws dbexcpException {

        synchronized (sessions) {
            
            boolean ok = false;

            // if not force, ensure that the current db has only one
            // connection to it.
            if (!flag) {

                // In non-forced mode only the caller's own connection may exist. That is one
                // session, or two when the second is the flagged internal session. Any other count
                // throws 90005 with that count as text.
                int sCount = db.getSessionCount();

                // incase there is one user connection and the internal session
                if (sCount == 2 && db.isStatSessionFlag()) {
                    ok = true;
                }
                // incase there only one direct user/db connection 
                else if (sCount == 1) {
                    ok = true;
                }

                // incase there is multiple user/db connections
                else {
                    throw new dbexcpException(
                        90005, new Object[] { new Integer(db.getSessionCount()).toString() });
                }
            }

            // ok is false here only when flag is true, because the non-forced path throws
            // otherwise.
            if (ok || flag) {

                // set statistics flag.
                db.setStatFlag();

                // and now close all the connections to this database 
                closeDatabaseConnections(db);
            }

            // wait until all the connections are terminated.
            while(db.isStatSessionFlag()) {
                try {
                    // wait releases the sessions lock, so other threads can enter deleteSession
                    // and clear the flag. This class never notifies on sessions, so the 100 ms
                    // timeout is what makes the loop check again. Interrupts are ignored, and the
                    // loop keeps waiting until the flag is cleared.
                    sessions.wait(100);
                }
                catch(InterruptedException e) {
                }
            }        

        } // end synchronized

    } // end method terminateDBSessions(database, boolean)

    /**
     * Delete the current session in the hashtable of sessions
     */
    public void deleteSession() throws dbexcpException {
		// Writes to the WAL by default, and so closes the database when its last session goes.
		deleteSession(true);
	}

    public void deleteSession(boolean writeLogrecToWAL) throws dbexcpException
	{
		// Leaves the stat session flag unchanged.
		deleteSession(writeLogrecToWAL, false);
	}

    /**
     * Delete the current session from the hashtable of sessions
     */
    public void deleteSession(boolean writeLogrecToWAL,
						boolean clearStatSessionFlag) 
	    throws dbexcpException
	{

		// Clean up temporary tables local to this session before
		// removing the session from the collection.
		getCurrentSession().dropTempTables(true);

		// A current session must be set on this thread. Its temp tables were dropped above, while
		// it was still registered.
		session session = getCurrentSession();
        
		database db = session.getDatabase();

 		boolean flag = false;

		// synchronize the sessions (we want to r/w the db session count
		// as an atomic operation
		synchronized (sessions) {
			sessions.remove(session.getSessionId());
			
			sessionCount--;
			
			if (session.getInternalSessionFlag())
			    internalSessionCount--;

			// Decrease the session count for this database
			if ((db.decSessionCount() == 0) && writeLogrecToWAL) {
                // When writeLogrecToWAL is false, the database is not closed here, even at a
                // session count of zero.
                flag = true;
                // The close flag is set under the same lock in which addSession checks it. A
                // session added later then waits, or opens the database again, rather than joining
                // a database that is closing.
                db.setCloseFlag(flag);
            }			

			// clear the statSessionFlag if requested
			if (clearStatSessionFlag) {
                db.setStatSessionFlag(false);
			}
		}

		// close the database when the last session is gone
		if (flag) {
            // closeDb runs outside the lock, so other threads can take the lock while the database
            // closes.
            db.closeDb(writeLogrecToWAL, ignoreXA);
		}    
				
	} // end method deleteSession()

    /**
     * Returns the current session on a particular thread
     * 
     * @return session  The current session
     */
    public static session getCurrentSession() {
    
        return (session)currentSessionHolder.get();

    } // end method getCurrentSession()

    /**
     * Returns the corresponding currently connected database.
     * 
     * @return database  The corresponding currently connected database.
     */
    public static database getCurrentDatabase() {
    
        database db = null;
        
        // Returns null when this thread has no current session.
        if (currentSessionHolder.get() != null) {
	        db = ((session)currentSessionHolder.get()).getDatabase();
        }
        
        return db;

    } // end method getCurrentDatabase()
	
	/**
	 * Sets to flag in this session manager to ignore any XA.
	 *
	 */
	public void setIgnoreXA() {

		ignoreXA = true;

	} // end method setIgnoreXA()

    /**
     * Returns the collection of current sessions
     * 
     * @return collxnIntToObjHashtable  The current sessions
     */
    public collxnIntToObjHashtable getSessions() {

        return sessions;

    } // end method getSessions()

    /**
     * returns flag that we are connecting from embedded and want a new session
     */
    public boolean getNewEmbeddedFlag() {

        return newEmbeddedFlag;

    } // end method getNewEmbeddedFlag()
    
        /**
     * sets flag that we are connecting from embedded and want a new session
     */
    public void setNewEmbeddedFlag(boolean flag) {

        sessionManager.newEmbeddedFlag = flag;

    } // end method setNewEmbeddedFlag()
    
    /**
     * returns flag that we are a server session
     */
    public boolean getServerFlag() {

        return serverFlag;

    } // end method getServerFlag()
    
    /**
     * sets the flag that we are a server session
     */
    public void setServerFlag() {

        sessionManager.serverFlag = true;

    } // end method setServerFlag()
    
	/**
	 * Returns a vector of the current non-XA transactions from
	 * sessions on the current database by 
	 * searching the sessions collection.
	 */
	public collxnVector getTxnList()  	
			throws dbexcpException {
			
        collxnVector vector = new collxnVector();
		// we are interested only in the transactions of the current
		// database, not of all databases
        int dbid = getCurrentDatabase().getDbid();

		// Only transactions with no XA part are listed. Sessions with no current transaction are
		// skipped.
		synchronized (sessions) {

            session session = null;
	
            collxnIEnumerator sessionEnum = sessions.elements();
        
            while (sessionEnum.hasMoreElements()) {
                session = (session)sessionEnum.nextElement();

				// search only sessions of current database
				if (session.getDatabase().getDbid() != dbid) continue;

				transxnBase tx = session.getCurrentTransaction();
                if (tx != null && tx.getXABase() == null) {
					vector.addElement(tx);
				}
            } // end while
        } // end synchronized

		return vector;
			
	} // end method getTxnList()

	/**
	 * This method returns the smallest LSN from all the LSN of transactions
	 * in the current database by searching the sessions collection.
	 */
	public walLSN getEarliestLSN()  	
			throws dbexcpException {

		// get the current database id
		int dbid = getCurrentSession().getDatabase().getDbid();

		// The running minimum starts as null and is passed to each transaction, which folds in its
		// own LSN. It stays null when no session in this database has a transaction.
		walLSN lsn = null;

		synchronized (sessions) {

            session session = null;
	
            collxnIEnumerator sessionEnum = sessions.elements();
        
            while (sessionEnum.hasMoreElements()) {

                session = (session)sessionEnum.nextElement();

				// only look at sessions in the current database
				if (session.getDatabase().getDbid() != dbid) continue;

				transxnBase tx = session.getCurrentTransaction();
                if (tx != null) {
					lsn = tx.getMinimumLSN(lsn);
				}
            } // end while
        } // end synchronized

		// Return the earliest LSN
		return lsn;

	} // end method getEarliestLSN()

	/**
	 * Returns true if the indicated tempTableId is currently
	 * in use by any other session in the current database, 
	 * false otherwise.
	 */
	public boolean isTempTableActive(int tempTableId) 
			throws dbexcpException {

		// search all open sessions!
		if (sessionCount-internalSessionCount > 0) {
			// The current session is never counted, so its own temp tables do not make this return
			// true. The search is skipped entirely when only internal sessions exist.
			int dbid = getCurrentSession().getDatabase().getDbid();
			synchronized (sessions) {
            collxnIEnumerator sessionEnum = sessions.elements();
            while (sessionEnum.hasMoreElements()) {
                session sess = (session)sessionEnum.nextElement();
				if ((sess.getDatabase().getDbid() == dbid) && (sess != getCurrentSession())) {
					if (sess.ActiveTempTablesExist(tempTableId)) {
						return true;
					}
				}
			}
			}
		}
		// temp table not found in any other sessions for the current database
		return false;
	}

	/**
	 * Synchronized method which increments a static session
	 * index and returns the new value.
	 *
	 * The value of the counter never resets, allowing unique
	 * session ID's to be assigned for the lifetime of the process.
	 */
	public static synchronized int getNextSessionId() {
		// Pre-increment makes 1 the first id. The lock is on the class, because the counter is
		// static. After 2^31-1 ids the int wraps to a negative value.
		return ++sessionIdCounter;
	}
    
    /**
     * Convenience method for describing the sessions connected to
     * the database system, for debugging purposes.
     *
     * @return  String  A description of each session: user name,
     *          schema, database, isolation level, path, read only
     *          and auto commit settings.
     */
    public String toString() {
                
        StringBuffer buff = new StringBuffer();
        
        synchronized (sessions) {

            try {
            
                collxnIEnumerator sessionEnum = sessions.elements();
        
                while (sessionEnum.hasMoreElements()) {
                    session s = (session)sessionEnum.nextElement();
                    buff.append("User: " + s.getUserName() + "\r\n");
                    buff.append("  Current Schema: " + s.getCurrentSchemaName() + "\r\n");
                    buff.append("  Database: " + s.getDatabaseName() + "\r\n");
                    buff.append("  Isolation Level: " + s.getIsolation() + "\r\n");
                    buff.append("  SQL Path: ");
                    collxnIEnumerator pathenum = s.getCurrentPath().elements();
                    while(pathenum.hasMoreElements()) 
                        buff.append((String)pathenum.nextElement() + ";");
                    buff.append("\r\n");
                    buff.append("  Is Read Only: " + s.isReadOnly()  + "\r\n");
                    buff.append("  Is Auto Commit: " + s.getAutoCommit()  + "\r\n");
                    buff.append("\r\n");
                }
            }
            catch (dbexcpException e) {
                e.printStackTrace();
            }
        
        } // end synched
        
        return buff.toString();

    } // end method toString()

    /**
     * Returns the number of sessions.
     */
    public int getSessionCount() {
    
        return sessionCount;

    } // end method getSessionCount()

    /**
     * Prints any debug info to the current trace log
     * 
     * @param log The string sent to the log file
     */
    public static void printDebugInfo(int level, String log) {
        
        databaseTraceLog traceLog = getCurrentTraceLog();
        // The message is dropped when no trace log is found.
        if (traceLog != null) traceLog.printDebugInfo(level, log);
    } 
    
    /**
     * Returns whether debug logging is on for the given level
     *
     * @return boolean true if the current trace log logs that level
     */
    public static boolean isDebugLogOn(int level) {
        
        // Returns false when there is no trace log.
        if (getCurrentTraceLog() != null)
            return getCurrentTraceLog().isDebugLogOn(level);
        else return false;
    } 
    
    /**
     * Prints any debug info to the current trace log
     * 
     * @param log The string sent to the log file
     */
    public static void printDebugInfo(String log) {
        
        databaseTraceLog traceLog = getCurrentTraceLog();
        
        if (traceLog != null) traceLog.printDebugInfo(log);
    } 
    
    /**
     * Prints any error info to the current trace log
     * 
     * @param log The string sent to the log file
     */
    public static void printErrorInfo(String log) {
        
        databaseTraceLog traceLog = getCurrentTraceLog();
        
        if (traceLog != null) traceLog.printErrorInfo(log);
    } 

    /**
     * Prints any error info to the trace log of the given
     * database.
     * 
     * @param db database The given database
     * @param log The string sent to the log file
     */
    public static void printErrorInfo(database db, String log) {
        
        databaseTraceLog traceLog = getDatabaseTraceLog(db);
        
        if (traceLog != null) traceLog.printErrorInfo(log);
    }

    /**
     * Prints any error info to the current trace log
     * 
     * @param log The string sent to the log file
     */
    public static void printErrorInfo(String log, Exception exception) {
        
        databaseTraceLog traceLog = getCurrentTraceLog();
        
        if (traceLog != null) traceLog.printErrorInfo(log, exception);
    }
  
	/**
	 * Close JDBC Connections for a given database.
     * @param db database
	 */
    private void closeDatabaseConnections(database db) throws dbexcpException
	{

	    // Called with the sessions lock already held by terminateDBSessions.
	    session session = null;

	    int dbid = db.getDbid();

		// Close all open JDBC connections to the given database
		collxnIEnumerator sessionEnum = sessions.elements();
	
		while (sessionEnum.hasMoreElements()) {
			session = (session)sessionEnum.nextElement();
			// close only connections associated with the given database
            if (session.getDatabase().getDbid() != dbid) { 
                continue;
            }
			try {
				// close the jdbc connection
				jdbcConnection jdbcConn = 
					session.getJDBCConnection();
				if (jdbcConn != null) {
				    // Sessions without a JDBC connection are skipped. closeInternal is used here,
				    // while terminateAllSessions uses close.
				    jdbcConn.closeInternal();
				}
			} catch (SQLException e) {
					getCurrentTraceLog().printErrorInfo(e.toString());
			} // end catch
		} // end while 

	} // end method closeDatabaseConnections()
    
    /*-----------------------------------------------------------------------------------------------------*/
    /**
     * Private methods used in obtaining the current trace log 
     */

    private static databaseTraceLog getCurrentTraceLog() {
        
        /** Returns the current trace log
         */

        if (getCurrentSession() == null) {
            // Without a current session, only single-database mode has a log to use, the one of
            // database 0. Otherwise null is returned, so every caller checks for null.
            if (databaseManager.isSingleDb()) {
                return databaseManager.getDatabaseManager().getDatabase(0).getTraceLog();
            } else {
                return null;
            }
        }
        
        return getCurrentSession().getDatabase().getTraceLog();
        
    } // end method getCurrentTraceLog()

    private static databaseTraceLog getDatabaseTraceLog(database db) {
        
        /** Returns the trace log of the given database
         */
        
        return db.getTraceLog();
        
    } // end method getDatabaseTraceLog()

    /*-----------------------------------------------------------------------------------------------------*/


} // end class sessionManager
