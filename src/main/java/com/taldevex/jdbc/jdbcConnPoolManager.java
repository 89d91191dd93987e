package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.cpool.cpoolListener;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

//------------------------------------------------------------------------------
// Connection pool manager - Manages a pool of connections
//------------------------------------------------------------------------------
public class jdbcConnPoolManager {

    private jdbcPooledConnection pool[];

    private int currentIndex = -1;
    private int connectionCount = 0;
    private int poolSize = 0;
    private final int maxUsers = 2;
    private Hashtable buckets = new Hashtable();
    /**
     * Count of connections handed out and not yet closed. A checkpoint is written when it drops
     * back to zero.
     */
    private int pendingRefs;

    /**
     * True means this manager has not yet registered with its database. It is cleared after the
     * first registration.
     */
    private boolean poolRegistered = true;
    /**
     * One manager per database name, shared by every data source naming the same database.
     */
    private static collxnHashtable managers = new collxnHashtable();


    //-------------------------------------------------------------------------
    // Closes the pool - connections are closed & hash table is cleaned up
    //-------------------------------------------------------------------------
    public synchronized void closePool() throws dbexcpException {
        closeConnections();
    }

    //-------------------------------------------------------------------------
    // Adds a connection to the pool of connections
    //-------------------------------------------------------------------------
    public void connectionClosed(jdbcPooledConnection conn) throws SQLException{

        jdbcConnection phyCon =
            (jdbcConnection) conn.getPhysicalConnection();

        String user = phyCon.getUser();
        phyCon.closeAllStatements();

        // Decrement before the pool decision, so the last outstanding close triggers the
        // checkpoint on this physical connection.
        adjustPending(-1, phyCon);

        // make the connection available
        if (phyCon.getFlags() < poolSize) {
            returnConnection(conn,user);
        }
        else {
            // otherwise terminate the connection
            phyCon.close();
        }
    }

    //-------------------------------------------------------------------------
    // Get a connection from the pool
    //-------------------------------------------------------------------------
    public static synchronized Connection getConnection (
        jdbcPooledDataSource ds,
        String user,
        String password)
        throws SQLException {
        String database = ds.getDatabaseName();
        // The method is static synchronized, so all getConnection calls are serialized and two
        // managers are never created for one database.
        jdbcConnPoolManager connMgr =(jdbcConnPoolManager)managers.get(database);
        if (connMgr == null) {
            connMgr = new jdbcConnPoolManager();
            managers.put(database,connMgr);
        }

        Exception exp = null;

        // A null user or password falls back to the data source's value.
        String usr = (user == null) ? ds.getUser():user;
        String pswd = (password == null) ? ds.getPassword() : password;

        // try  to see if we should re-use the connection
        // We get the available connection object for the user.
        // A user may have few available connections, in this case we find the
        // one physical pooled connection
        Connection conn = connMgr.reuseConnection(ds,usr,pswd);

        // Check user/password only if a  existing connection is found and if
        // the user  or password has given not by ds, but via calling
        // ds.getConnection
        if (conn != null && ((user != null) || (password != null))) {
            connMgr.checkUserCredentials(usr,pswd,conn);
        }

        if (conn == null) {
            // Reached when no idle connection exists for the user or the reused one failed
            // validation.
            conn = connMgr.createConnection(ds,usr,pswd);
        }

        return conn;
    }

    //-------------------------------------------------------------------------
    // Resets pool manager
    //-------------------------------------------------------------------------
    public synchronized void resetPoolManager(){
        reset();
    }

    /**
     * Drops buckets without closing their connections. closeConnections closes them first.
     */
    public synchronized void reset(){
        pool = null;
        currentIndex = -1;
        connectionCount = 0;
        poolSize = 0;
        buckets = new Hashtable();
        pendingRefs = 0;
    }

    // private methods

    //-------------------------------------------------------------------------
    // Close the connections
    //-------------------------------------------------------------------------
    private void closeConnections() throws dbexcpException{

        int count = 0;

        // Only idle connections in buckets are closed. Connections currently handed out are not in
        // any bucket. A failed close is printed and the loop continues.
        Enumeration e =buckets.elements();
        while (e.hasMoreElements()) {
            ConnectionBucket b = (ConnectionBucket) e.nextElement();
            Enumeration cons = b.getConnections();
            while(cons.hasMoreElements()) {
                jdbcPooledConnection con = (jdbcPooledConnection)cons.nextElement();
                try {
                    con.getPhysicalConnection().close();
                }
                catch(SQLException se) {
                    System.out.println(" error in closing the connection");
                }
                count++;
            }
        }

        reset();
    }

    //-------------------------------------------------------------------------
    // When pending is 0 then do a checkpoint
    //-------------------------------------------------------------------------
    private synchronized void adjustPending(int i,jdbcConnection pcon)
        throws SQLException {
        pendingRefs += i;

        // Do a checkpoint if pendingrefs is 0
        if ((pendingRefs == 0) && pcon != null) {
            pcon.writeBuffersAndCheckpoint();
        }

    }

    //-------------------------------------------------------------------------
    // Return a connection - find out the bucket and add it to the bucket
    //-------------------------------------------------------------------------
    private void returnConnection(jdbcPooledConnection con,String user) {

        //Find the bucket
        ConnectionBucket bucket = findBucket(user);
        if (bucket == null) {
            // getOrCreateBucket repeats the lookup under the manager lock, so concurrent returns
            // cannot replace each other's bucket.
            bucket = getOrCreateBucket(user);
        }
        bucket.addConnection(con);
    }

    //-------------------------------------------------------------------------
    // Take a connection out of the pooled container
    //-------------------------------------------------------------------------
    private jdbcPooledConnection takePooledConnection(String user) {
        ConnectionBucket bucket = findBucket(user);
        jdbcPooledConnection con = null;
        if (bucket != null) {
            // LIFO, so the most recently returned connection is reused first.
            con = bucket.takeConnection();
        }
        return con;
    }

    //-------------------------------------------------------------------------
    // Find the bucket for the user, creating it if needed
    //-------------------------------------------------------------------------
    synchronized ConnectionBucket getOrCreateBucket (String user) {
        ConnectionBucket bucket = findBucket(user);
        if (bucket == null) {
            bucket = new ConnectionBucket(user);
            buckets.put(user,bucket);
        }
        return bucket;
    }

    //-------------------------------------------------------------------------
    // Find the connection bucket for the user
    //-------------------------------------------------------------------------
    private ConnectionBucket findBucket(String user) {
        ConnectionBucket bucket = null;

        try {
            if (buckets != null) {
                // Hashtable.get throws on a null key. That exception is swallowed, so a null user
                // simply finds no bucket.
                bucket = (ConnectionBucket) buckets.get(user);
            }
        }
        catch(Exception e) { }

        return bucket;
    }

    //-------------------------------------------------------------------------
    // Find the next connection
    //-------------------------------------------------------------------------
    private synchronized int nextConnectionIndex(){

        // Returns the pre-increment value: the first connection gets 0, the second 1.
        int next = connectionCount++;
        return next;
    }

    //-------------------------------------------------------------------------
    // Create a new connection - adjust the pending count and return the
    // connection object
    //-------------------------------------------------------------------------
    private Connection createConnection(jdbcPooledDataSource ds,
                                    String user,
                                    String password)
        throws SQLException {

        String databaseName = ds.getDatabaseName();
        String dbStr = "jdbc:pointbase:embedded:" + databaseName;

        if(ds.getDbIni() != null) {
            // The optional ini string is appended after a ';'.
            dbStr = dbStr +";"+ ds.getDbIni();
        }

        jdbcPooledConnection conn =
           new jdbcPooledConnection(dbStr,user,password);
        conn.addConnectionEventListener(new cpoolListener(this));

        // If the database is registered already, we should not register again
        if (poolRegistered == true) {
            databaseManager.getDatabaseManager().getDatabase(databaseName).registerPoolMgr(this);
            poolRegistered = false;
        }

        // The pool size is read lazily on the first creation and read again after a reset. A
        // configured size of 0 is reread on every creation.
        if (poolSize == 0) {
            poolSize =
                dbgaMain.getProcessIniProps().getIntValue("conpool.size");
            pool = new jdbcPooledConnection[poolSize];
        }

        jdbcConnection pcon =
            (jdbcConnection)conn.getPhysicalConnection();
        int index = nextConnectionIndex();
        // Stored so connectionClosed can decide whether to pool or close this connection.
        pcon.setFlags(index);
        adjustPending(1, null);

        return conn.getConnection();
    }

    //-------------------------------------------------------------------------
    // Try to use an available connection.
    //-------------------------------------------------------------------------
    private Connection reuseConnection(jdbcPooledDataSource ds,
                                        String user,
                                        String password)
        throws SQLException{

        Connection con = null;
        Exception exp = null;
        int index = currentIndex;

        jdbcPooledConnection pcon = takePooledConnection(user);

        // If apiConnection.isConnectionValid() throws exception, it means that
        // the current connection is not valid.
        if (pcon != null) {
            // Prepared for reuse before a new handle is taken from it.
            pcon.prepareForReuse();
            con = pcon.getConnection();
        }

        try {
            if ( con != null) {
                ((jdbcConnectionHandle)con).getPhysicalConnection().
                getApiConnection().isConnectionValid();
                // Increment the pending count if connection is reused
                adjustPending(1,null);

            }
        }
        catch (dbexcpException se) {
            con = null;
        }

        return con;
    }

    //-------------------------------------------------------------------------
    // Check user credentials - raises sql exception if authentication
    // fails.
    //-------------------------------------------------------------------------
    private void checkUserCredentials(String user,
                                                String password,
                                                Connection con) throws
                                                SQLException {
        // Error can be from username/password
        // not existing, invalid credentials etc. Check
        // the user info.
        try {
            // Validation checks the user and password directly and does not use con.
            apiConnection.validateUser(user, password);
        }
        catch(dbexcpException de){
            // Close the connection that failed validation
            con.close();
            throw de.getSQLException();
        }


    }

}
