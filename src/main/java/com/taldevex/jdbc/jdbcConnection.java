/*
 * Implements java.sql.Connection, plus XA and extension calls, on top of an apiConnection that
 * does the actual database work. The constructor parses the URL into a database name, an open mode
 * and a lowercase-keyed property table, then connects; on error code 2027 it runs the pre-upgrade
 * tool and connects once more. Most methods call verifyConnection first, delegate to the
 * apiConnection, and turn each dbexcpException into an SQLException through getSQLException.
 * Statements are numbered from one counter shared by every instance; when a connection pool is
 * registered they are also held by soft reference so that closing can close them. Closing rolls
 * back, closes tracked statements, disconnects and sets the delegate to null, which isClosed
 * reports and which makes later verified calls fail.
 */
package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.sessionManager;
import com.taldevex.tools.toolsPreUpgrade;
import com.taldevex.transxn.transxnXid;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Besides java.sql.Connection, the class also serves as an XA resource, so one object carries both
 * local and global transaction calls into the same apiConnection.
 */
public class jdbcConnection extends jdbcObject implements java.sql.Connection, jdbcInfoConnection,
    com.taldevex.transxn.transxnXaResource
{
    /**
     * Only read back by getDriverInfo, which casts it to jdbcInfoDriver; a driver that does not
     * implement that interface causes a ClassCastException there.
     */
    protected java.sql.Driver m_driver;
    /**
     * Kept exactly as given so that the pre-upgrade tool and getURL see the raw URL, not the
     * parsed pieces.
     */
    protected java.lang.String m_url;
    protected java.lang.String m_user;
    protected java.lang.String m_pwd;
    /**
     * Uppercased first segment after the two leading URL parts; "SAMPLE" when the URL has no such
     * segment. It is passed to connect and resetEvalPeriod.
     */
    protected java.lang.String m_database;
    /**
     * Stored only on this object; setCatalog never passes it to the apiConnection, and it stays
     * null until set.
     */
    protected java.lang.String m_catalog;
    /**
     * Captured once right after connecting; setTransactionIsolation does not update it, so read
     * getTransactionIsolation for the current value.
     */
    protected int m_isolation;
    /**
     * Static, so every connection in the JVM draws from the same sequence; the numbers also key
     * openStatements.
     */
    private static int statementSeq = 0;
    /**
     * Null means closed: close and closeInternal set it to null, isClosed tests it, and
     * verifyConnection rejects it with code 2003.
     */
    private apiConnection connection;

    // Since database metadata is readonly,
    // we can have only one instance of this
    // per connection.
    private jdbcDatabaseMetaData metaData = null;
    /**
     * Only the pool constructor sets this; removeFromRegistry uses an object's hashCode as the
     * key.
     */
    private collxnIntToObjHashtable registry = null;
    /**
     * Id returned by the last successful start, reset to 0 by a successful end;
     * getCurrentXATransactionId exposes it.
     */
    private int xaTransactionId = 0;
    private jdbcConnectionHandle connectionHandle;
    /**
     * Always true when setConnectionHandle is given null; hasConnectionHandle also sets it true
     * once a handle exists.
     */
    private boolean handleDetached;
    private int flags;

    // Soft references to the open statements, keyed by statement number.
    // Only kept when a connection pool is registered for the database.
    private collxnIntToObjHashtable openStatements;

    /**
     * Marks that the one-time decision on whether to track statements has been made, so the pool
     * check in registerStatement runs only once.
     */
    private boolean statementsInitialized;
    /**
     * Incremented per tracked statement and decremented per entry walked in closeAllStatements,
     * which then resets it to 0.
     */
    int openStatementCount = 0;
    /**
     * Counts tracked entries whose soft reference had already been cleared when closeAllStatements
     * ran.
     */
    int unclosedStatementCount = 0;

    /**
     * URL example: "a:b:mydb;create=true;cache=100" skips "a" and "b", sets m_database to "MYDB"
     * and openMode to 1, and stores cache=100. A URL with fewer than two ':'-separated parts makes
     * nextToken throw NoSuchElementException.
     */
    public jdbcConnection(java.lang.String url, java.lang.String user, java.lang.String password,
        java.sql.Driver driver, boolean isDba, boolean encryptedPassword)
        throws java.sql.SQLException //Constructor
    {
        // open mode passed to connect: 0 = open only, 1 = create, 2 = force create
        int openMode = 0;

        m_url = url;
        m_user = user;
        m_pwd = password;
        m_driver = driver;
        // Default used when the URL carries nothing after the two leading parts; the else branch
        // below sets the same value.
        m_database = "SAMPLE";

        // A null user is replaced by a fixed default account name, and a null password by the same
        // string below, so connect never receives null credentials.
        if (m_user == null) {
            m_user = "PBPUBLIC";
        }

        if (m_pwd == null) {
            m_pwd = "PBPUBLIC";
        }

        String propertyString = null;

        Hashtable connProperties = new Hashtable();

        // With returnDelims false, empty parts collapse: "a::b" yields just "a" and "b", so a
        // doubled ':' is lost when the tail is rejoined.
        StringTokenizer urlTokenizer = new StringTokenizer(m_url, ":", false);

        urlTokenizer.nextToken(); //protocol name (PointBase)
        urlTokenizer.nextToken(); //JDBC driver name (without the word jdbc)

        if (urlTokenizer.hasMoreTokens() == true) {
            String currentToken = urlTokenizer.nextToken();

            // rejoin the remaining parts, which may themselves contain ':'
            while (urlTokenizer.hasMoreTokens() == true) {
                // Example: "p:d:c:/data" leaves tokens "c" and "/data", which are joined back into
                // "c:/data" so a path containing ':' survives.
                currentToken = (currentToken + ":") + urlTokenizer.nextToken();
            }

            if (currentToken != null) {
                //the token separators are , and ;
                StringTokenizer databaseTokenizer = new StringTokenizer(currentToken, ",;", false);

                // Only the first ','/';' segment names the database. A tail made only of
                // separators leaves no token, and nextToken then throws NoSuchElementException.
                m_database = databaseTokenizer.nextToken().toUpperCase();

                while (databaseTokenizer.hasMoreTokens() == true) {
                    currentToken = databaseTokenizer.nextToken();

                    // NEW in any case sets openMode 1. Options apply in order and the last one
                    // wins: "db,new,create=force" ends at 2, "db,create=force,new" ends at 1.
                    if (currentToken.equalsIgnoreCase("NEW") == true) {
                        //create database
                        openMode = 1;
                        continue;
                    }

                    StringTokenizer propertyTokenizer = new StringTokenizer(currentToken, "=", false);

                    // Segments that do not split into exactly two parts are dropped silently, for
                    // example "flag", "x=" or "a=b=c". Because empty parts collapse, "a==b" still
                    // counts as two.
                    if (propertyTokenizer.countTokens() == 2) {
                        String key = propertyTokenizer.nextToken();
                        String value = propertyTokenizer.nextToken();

                        if (key.equalsIgnoreCase("Create")
                            == true) {
                            // If the Property is Create=True, then create the database.  If the
                            // Property is Create=Force, then force the creation of the database.

                            if (value.equalsIgnoreCase("TRUE")
                                    == true) {
                                // Create=TRUE and Create=FORCE match in any case; any other value
                                // leaves openMode as it was, and the Create pair never goes into
                                // connProperties.
                                openMode = 1;
                            } else if (value.equalsIgnoreCase("FORCE")
                                    == true) {
                                openMode = 2;
                            }
                        } else {
                            // Keys are lowercased but values keep their case; a repeated key
                            // overwrites the earlier value.
                            connProperties.put(key.toLowerCase(), value);

                            // This comparison is case-sensitive and uses the key before
                            // lowercasing, unlike the Create test above.
                            if (key.equals("PointBase.ini")
                                    == true) {
                                propertyString = value;
                            }
                        }
                    }
                }
            }
        } else {
            m_database = "SAMPLE";
        }

        try {
            // Only the collected properties reach the apiConnection here; the database name,
            // credentials and open mode go in later through connect.
            connection = new apiConnection(connProperties);
            connection.setIsPasswordEnc(encryptedPassword);
            connection.setIsDBA(isDba);

            // Automatically use the upgrade tool if the database needs
            // upgrading.
            try {
                // Passes this connection along so that the apiConnection can refer back to its
                // JDBC wrapper.
                connection.connect(m_database, m_user, m_pwd, openMode, this);
            } catch (RuntimeException rex) {
                // Only a RuntimeException that wraps a dbexcpException carrying code 2027 leads to
                // the upgrade path; every other failure is rethrown unchanged.
                Throwable t = rex.getCause();

                if ((t == null) || !(t instanceof dbexcpException)) {
                    throw rex;
                }

                int errorCode = ((dbexcpException) t).getErrorCode();

                if (errorCode != 2027) {
                    throw rex;
                }

                // Try to run the upgrade tools.
                try {
                    toolsPreUpgrade tpu = new toolsPreUpgrade();
                    // The upgrade tool receives the raw URL and the credentials after default
                    // substitution.
                    tpu.preUpgrade(m_url, m_user, m_pwd);
                } catch (Exception ex) {
                    // If the upgrade fails, throw the original connection exception
                    // with the upgrade messages appended.
                    throw new RuntimeException(rex.getMessage() + " (" + ex.getMessage() + ")",
                        rex.getCause());
                }

                // Now connect to the database, knowing that it has been upgraded to
                // the required version.
                connection.connect(m_database, m_user, m_pwd, openMode, this);
            }

            // Read only after a successful connect, so a failed constructor never reaches this
            // line.
            m_isolation = connection.getTransactionIsolation();

            if (isDebugLogEnabled() == true) {
                printDebug(" New Connection." + " Transaction Isolation Level " +
                    java.lang.Integer.toString(m_isolation));
            }
        } catch (dbexcpException dbe) {
            // Only checked dbexcpExceptions are converted; RuntimeExceptions from connect leave
            // the constructor unchanged.
            throw dbe.getSQLException();
        }
    }

    /*
     * Constructor used by the connection pool
     */
    public jdbcConnection(java.lang.String url, java.lang.String user, java.lang.String password,
        java.sql.Driver driver, collxnIntToObjHashtable conPoolRegistry)
        throws java.sql.SQLException {
        // Pool connections always connect as a non-DBA user with a plain password. The registry is
        // assigned only after the connect succeeds.
        this(url, user, password, driver, false, false);
        registry = conPoolRegistry;
    }

    public jdbcConnection(apiConnection ac)
        throws java.sql.SQLException
    {
        // Wraps an existing apiConnection. The URL, user, database and driver fields stay null, so
        // getURL, getUser and getDriverInfo return null here.
        connection = ac;
    }

    public java.sql.Statement createStatement()
        throws java.sql.SQLException {
        // Checked before a sequence number is taken, so a closed connection uses no number.
        verifyConnection();

        // The number is taken before registration; numbers for untracked statements are still used
        // up.
        jdbcStatement s = new jdbcStatement(this, getNextStmtSeqNum());
        // Tracking is skipped silently when no pool is registered or the connection is invalid;
        // the statement is returned in either case.
        registerStatement(s);

        return s;
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql)
        throws java.sql.SQLException {
        verifyConnection();

        jdbcPreparedStatement ps = null;

        // The static driver flag decides whether the JDBC 3.0 subclass is built; all the
        // prepareStatement overloads that create a statement follow the same rule.
        if (jdbcUniversalDriver.m_isJDBC30 == true) {
            ps = new jdbcPreparedStatement30(this, getNextStmtSeqNum(), sql);
        } else {
            ps = new jdbcPreparedStatement(this, getNextStmtSeqNum(), sql);
        }

        registerStatement(ps);

        return ps;
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys)
        throws java.sql.SQLException {
        verifyConnection();

        jdbcPreparedStatement ps = null;

        if (jdbcUniversalDriver.m_isJDBC30 == true) {
            ps = new jdbcPreparedStatement30(this, getNextStmtSeqNum(), sql, autoGeneratedKeys);
        } else {
            ps = new jdbcPreparedStatement(this, getNextStmtSeqNum(), sql, autoGeneratedKeys);
        }

        registerStatement(ps);

        return ps;
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes)
        throws java.sql.SQLException {
        verifyConnection();

        try {
            // Throws and catches its own dbexcpException (code 86009 with the call signature as
            // argument) only to reuse getSQLException for the conversion.
            throw new dbexcpException(86009, "prepareStatement(String, int[])");
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql)
        throws java.sql.SQLException {
        verifyConnection();

        // The call syntax is rewritten before a number is drawn, so if parse throws no sequence
        // number is used.
        String procedureCallText = jdbcCallableStatement.parse(sql);
        jdbcCallableStatement cs = null;

        if (jdbcUniversalDriver.m_isJDBC30 == true) {
            cs = new jdbcCallableStatement30(this, getNextStmtSeqNum(), procedureCallText);
        } else {
            cs = new jdbcCallableStatement(this, getNextStmtSeqNum(), procedureCallText);
        }

        registerStatement(cs);

        return cs;
    }

    public java.lang.String nativeSQL(java.lang.String sql)
        throws java.sql.SQLException {
        verifyConnection();

        // Only a connection check touches this object; the rewriting itself is a static text
        // substitution.
        return jdbcNativeSQL.substituteBlock(sql);
    }

    public void setAutoCommit(boolean autoCommit)
        throws java.sql.SQLException {
        verifyConnection();

        try {
            if (isDebugLogEnabled() == true) {
                printDebug(" Set AutoCommit to " + (new java.lang.Boolean(autoCommit)).toString());
            }

            connection.setAutoCommit(autoCommit);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void commit()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            // Through short-circuit evaluation, getCurrentTransaction runs only when debug logging
            // is on, and only to choose whether to log.
            if ((isDebugLogEnabled() == true) && (getCurrentTransaction() != null)) {
                printDebug(" Commit ");
            }

            connection.commit();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void rollback()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            if ((isDebugLogEnabled() == true) && (getCurrentTransaction() != null)) {
                printDebug(" Rollback ");
            }

            connection.rollback();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    /*
     * Use this only when closing a connection.
     */
    public void rollbackImplicit()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            if ((isDebugLogEnabled() == true) && (getCurrentTransaction() != null)) {
                printDebug(" Implicit Rollback called from Close Connection");
            }

            connection.rollback();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void close()
        throws java.sql.SQLException {
        try {
            //allow this to be idempotent so the conn pool can safely call this multiple times
            if (connection == null) {
                return;
            }

            // Throws a dbexcpException for an invalid connection; the catch below turns it into an
            // SQLException before any cleanup runs.
            connection.isConnectionValid();

            //nothing more to do once the database shutdown has been called
            if (sessionManager.getCurrentDatabase().isShutdownCalled() == true) {
                return;
            }

            try {
                // closeAllStatements rolls back first; the finally block makes sure disconnect
                // runs even when rollback or a statement close throws, and that exception still
                // propagates.
                closeAllStatements();
            } finally {
                if (isDebugLogEnabled() == true) {
                    printDebug(" Close Connection.");
                }

                connection.disconnect();
                // Cleared before the metadata is closed, so the connection already counts as
                // closed if metaData.close throws.
                connection = null;
                // Closes the cached metadata but keeps the reference; getMetaData cannot return it
                // again because verifyConnection fails first.
                if (metaData != null) {
                    metaData.close();
                }
            }
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    /**
     * Same sequence as close but without the shutdown check, so it disconnects even after shutdown
     * has been called.
     */
    public void closeInternal()
        throws java.sql.SQLException {
        //allow this to be idempotent so the conn pool can safely call this multiple times
        try {
            if (connection == null) {
                return;
            }

            connection.isConnectionValid();

            try {
                closeAllStatements();
            } finally {
                if (isDebugLogEnabled() == true) {
                    printDebug(" Close Connection for Shutdown.");
                }

                connection.disconnect();
                connection = null;
                if (metaData != null) {
                    metaData.close();
                }
            }
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Does nothing on a closed connection and leaves the delegate set, so the connection stays
     * open afterwards.
     */
    public void closeXA()
        throws java.sql.SQLException {
        try {
            if (connection != null) {
                if (isDebugLogEnabled() == true) {
                    printDebug(" CloseXA.");
                }

                connection.closeXA();
            }
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public java.lang.String getRMName()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            // get the IP address of this computer
            java.net.InetAddress inetaddr = null;

            try {
                inetaddr = filePrivilegedAccess.netGetLocalHost();
            } catch (IOException ioe) {
                // Failure to resolve the local host is reported as code 2015 and the IOException
                // itself is dropped.
                throw new dbexcpException(2015);
            }

            // get the IP address string to concatenate with the database name of this instance
            String rmName = inetaddr.getHostAddress();

            // get the database name (absolute path of the database) to append with the
            // IP address to form the Resource Manager Name for this instance
            rmName = rmName + sessionManager.getCurrentDatabase().getCacheContext().getDatabase().getFile()
                .getAbsolutePath();

            return rmName;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public boolean isClosed()
        throws java.sql.SQLException {
        // Tests only for null and does not ask the apiConnection whether it is still valid.
        return this.connection == null;
    }

    public java.sql.DatabaseMetaData getMetaData()
        throws java.sql.SQLException {
        verifyConnection();

        // Since database metadata is readonly,
        // we can have only one instance of this
        // per connection.
        if (metaData == null) {
            // Locks on this connection, so only one metadata object is ever created for it, even
            // with concurrent callers.
            synchronized (this) { // double-check locking
                if (metaData == null) {
                    metaData = new jdbcDatabaseMetaData(this);
                }
            }
        }

        return metaData;
    }

    public void setReadOnly(boolean flag)
        throws java.sql.SQLException {
        try {
            verifyConnection();
            // verifyConnection throws SQLException directly, so it passes through this
            // dbexcpException catch unchanged.
            connection.setReadOnly(flag);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public boolean isReadOnly()
        throws java.sql.SQLException {
        try {
            verifyConnection();

            return connection.isReadOnly();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void setCatalog(java.lang.String catalog)
        throws java.sql.SQLException {
        verifyConnection();

        // Stored locally only; no catalog switch reaches the database.
        m_catalog = catalog;
    }

    public java.lang.String getCatalog()
        throws java.sql.SQLException {
        verifyConnection();

        return m_catalog;
    }

    public void setTransactionIsolation(int level)
        throws java.sql.SQLException {
        // Validate the level before checking the connection.
        try {
            // The level is checked before the connection, so an unknown level yields code 25405
            // even on a closed connection. Example: level 99 gives 25405 with argument "99".
            switch (level) {
            case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
            case java.sql.Connection.TRANSACTION_READ_COMMITTED:
            case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
            case java.sql.Connection.TRANSACTION_SERIALIZABLE:
                break;

            default:
                throw new dbexcpException(25405,
                    java.lang.Integer.toString(level));
            }
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }

        verifyConnection();

        try {
            if (isDebugLogEnabled() == true) {
                printDebug(" Set Transaction Isolation Level to  " +
                    java.lang.Integer.toString(level));
            }

            // The JDBC constant is mapped to the internal level before it is applied;
            // getTransactionIsolation maps it back the other way.
            connection.setIsolationLevel(connection.externalIsolationLevelToInternal(level));
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public int getTransactionIsolation()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            return connection.internalIsolationLevelToExternal(connection.getIsolationLevel());
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public java.sql.SQLWarning getWarnings()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            return connection.getWarnings();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void clearWarnings()
        throws java.sql.SQLException {
        verifyConnection();
        // Unlike the other delegating methods, nothing here catches dbexcpException.
        connection.clearWarnings();
    }

    public boolean getAutoCommit()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            return connection.getAutoCommit();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws java.sql.SQLException {
        verifyConnection();

        // The cast is needed because registerStatement takes jdbcStatement and the variable is
        // typed as the interface.
        java.sql.Statement s = new jdbcStatement(this, getNextStmtSeqNum(), resultSetType,
                resultSetConcurrency);
        registerStatement((jdbcStatement) s);

        return s;
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType,
        int resultSetConcurrency)
        throws java.sql.SQLException {
        verifyConnection();

        java.sql.PreparedStatement ps = null;

        if (jdbcUniversalDriver.m_isJDBC30 == true) {
            ps = new jdbcPreparedStatement30(this, getNextStmtSeqNum(), sql, resultSetType,
                    resultSetConcurrency);
        } else {
            ps = new jdbcPreparedStatement(this, getNextStmtSeqNum(), sql, resultSetType,
                    resultSetConcurrency);
        }

        registerStatement((jdbcStatement) ps);

        return ps;
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType,
        int resultSetConcurrency)
        throws java.sql.SQLException {
        verifyConnection();

        String procedureCallText = jdbcCallableStatement.parse(sql);

        // Unlike prepareCall(String), this overload always builds jdbcCallableStatement, whatever
        // m_isJDBC30 says; the four-argument form below does the same.
        jdbcCallableStatement cs = new jdbcCallableStatement(this, getNextStmtSeqNum(),
                procedureCallText, resultSetType, resultSetConcurrency);

        registerStatement(cs);

        return cs;
    }

    // Type maps are not supported.
    public java.util.Map getTypeMap()
        throws java.sql.SQLException {
        try {
            // Both type map methods fail the same way, with code 86010 and argument "2.0".
            throw new dbexcpException(86010, new Object[] { "2.0" });
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    // Type maps are not supported.
    public void setTypeMap(java.util.Map map)
        throws java.sql.SQLException {
        try {
            throw new dbexcpException(86010, new Object[] { "2.0" });
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    /**
     * Gives an empty string when there is no licensee; the expiry is appended only when a licensee
     * exists, as in "Licensed to: X Expires: Y".
     */
    public String getLicenseInfo() {
        StringBuffer licenseInfoSb = new StringBuffer();

        String licensee = dbgaMain.getLicensee();
        String expDate = dbgaMain.getLicExpiration();

        if (licensee != null) {
            licenseInfoSb.append("Licensed to: " + licensee);

            if (expDate != null) {
                licenseInfoSb.append(" Expires: " + expDate);
            }
        }

        return licenseInfoSb.toString();
    }

    public boolean isEvaluation() {
        boolean result = false;

        // True exactly when the auto-expiration value is non-null.
        if (dbgaMain.getLicAutoExp() != null) {
            result = true;
        }

        return result;
    }

    public boolean isSizeRestricted() {
        boolean result = false;

        // Only a strictly positive size limit counts; zero or a negative value means not
        // restricted.
        if (dbgaMain.getLicDatabaseSize() > 0) {
            result = true;
        }

        return result;
    }

    public void setTransactionName(java.lang.String name)
        throws java.sql.SQLException {
        verifyConnection();

        try {
            connection.setTransactionName(name);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public com.taldevex.transxn.transxnBase getCurrentTransaction()
        throws java.sql.SQLException {
        verifyConnection();

        // verifyConnection calls here ensure the session lookup never runs on a null delegate.
        return connection.getSession().getCurrentTransaction();
    }

    /**
     * Increments before returning, so the first number is 1. After Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    public synchronized int getNextStmtSeqNum() {
        jdbcConnection.statementSeq++;

        return jdbcConnection.statementSeq;
    }

    public int getCurrentTransactionId()
        throws java.sql.SQLException {
        verifyConnection();

        return connection.getCurrentTransactionId();
    }

    public void resetEvalPeriod()
        throws java.sql.SQLException {
        verifyConnection();

        try {
            // Passes the parsed database name, which is null for connections built from an
            // existing apiConnection.
            connection.resetEvalPeriod(m_database);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void switchLogFile()
        throws java.sql.SQLException {
        try {
            // Does nothing when closed, with no verifyConnection and no error.
            if (connection != null) {
                connection.switchLogFile();
            }
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    /* PointBase Extensions */
    public jdbcInfoDriver getDriverInfo() {
        // Returns null for connections built from an existing apiConnection, since m_driver is
        // never set there.
        return ((jdbcInfoDriver) m_driver);
    }

    public java.lang.String getURL() {
        return m_url;
    }

    public java.lang.String getUser() {
        return m_user;
    }

    public com.taldevex.api.apiConnection getApiConnection() {
        return connection;
    }

    public void setXAConnection()
        throws java.sql.SQLException {
        verifyConnection();

        connection.setXAConnection();
    }

    public boolean isXAConnection()
        throws java.sql.SQLException {
        verifyConnection();

        return connection.isXAConnection();
    }

    public int start(int formatId, byte[] globalId, byte[] branchQualifier, int flags)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            if (isDebugLogEnabled() == true) {
                // The byte arrays are logged through Object.toString, which prints type and
                // identity hash, not the bytes themselves.
                printDebug(
                    (((" start(): Global Id = " + globalId.toString()) +
                    " Branch qualifier = ") + branchQualifier.toString()) + " Flags = " + flags);
            }

            // Stored only when start returns normally; a failure leaves the previous id.
            this.xaTransactionId = connection.start(formatId, globalId, branchQualifier, flags);

            return xaTransactionId;
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void end(int formatId, byte[] globalId, byte[] branchQualifier, int flags)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            if (isDebugLogEnabled() == true) {
                printDebug(
                    (((" end(): Global Id = " + globalId.toString()) + " Branch qualifier = ") +
                    branchQualifier.toString()) + " Flags = " + flags);
            }

            connection.end(formatId, globalId, branchQualifier, flags);

            // Reset only after end succeeds; if end throws, the id set by start stays.
            this.xaTransactionId = 0;
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public int prepare(int formatId, byte[] globalId, byte[] branchQualifier)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            if (isDebugLogEnabled() == true) {
                printDebug((" prepare(): Global Id = " + globalId.toString()) +
                    " Branch qualifier = " + branchQualifier.toString());
            }

            // The result comes straight from the apiConnection; no local state changes here.
            return connection.prepare(formatId, globalId, branchQualifier);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void commit(int formatId, byte[] globalId, byte[] branchQualifier, boolean onePhase)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            // Looks up the current transaction only when debug logging is on, so the check costs
            // nothing otherwise.
            if ((isDebugLogEnabled() == true) && (getCurrentTransaction() != null)) {
                printDebug(
                    ((((" commit(): Global Id = " + globalId.toString()) + " Branch qualifier = ") +
                    branchQualifier.toString()) + " p_OnePhase = ") + onePhase);
            }

            connection.commit(formatId, globalId, branchQualifier, onePhase);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void rollback(int formatId, byte[] globalId, byte[] branchQualifier)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            if (((isDebugLogEnabled() == true) && (getCurrentTransaction() != null)) &&
                    (isDebugLogEnabled() == true)) {
                printDebug((" rollback(): Global Id = " + globalId.toString()) +
                    " Branch qualifier = " + branchQualifier.toString());
            }

            connection.rollback(formatId, globalId, branchQualifier);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public byte[] recover(int flag)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            // recover works on recoverOptimize's result, so both go through the same
            // apiConnection.recover call; only the byte encoding differs.
            Object[] xids = recoverOptimize(flag);

            return transxnXid.xidArrayToBytes(xids);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public Object[] recoverOptimize(int flag)
        throws java.sql.SQLException {
        try {
            verifyConnection();

            // The apiConnection's result is cast to Object[]; any other return type causes a
            // ClassCastException.
            return (Object[]) connection.recover(flag);
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    /*
     * Returns the current xid generated by Transaction Manager.
     * If the control is not in XA Transaction then it will return
     * 0.
     *
     */
    public int getCurrentXATransactionId() {
        return xaTransactionId;
    }

    public int getHoldability()
        throws SQLException {
        // The -1 is returned only if unsupportedMethod returns normally.
        jdbcDatabaseMetaData.unsupportedMethod("getHoldability");

        return -1;
    }

    public void setHoldability(int holdability)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("getHoldability");
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency,
        int resultSetHoldability)
        throws java.sql.SQLException {
        verifyConnection();

        // Holdability is handed to the statement constructor; this class keeps no holdability of
        // its own.
        jdbcStatement s = new jdbcStatement(this, getNextStmtSeqNum(), resultSetType,
                resultSetConcurrency, resultSetHoldability);
        registerStatement(s);

        return s;
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, String[] columnNames)
        throws java.sql.SQLException {
        verifyConnection();

        try {
            // Rejected with code 86009 after the connection check, as with the int[] overload.
            throw new dbexcpException(86009, "prepareStatement(String, String[])");
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability)
        throws java.sql.SQLException {
        verifyConnection();

        java.sql.PreparedStatement ps = null;

        if (jdbcUniversalDriver.m_isJDBC30 == true) {
            ps = new jdbcPreparedStatement30(this, getNextStmtSeqNum(), sql, resultSetType,
                    resultSetConcurrency, resultSetHoldability);
        } else {
            ps = new jdbcPreparedStatement(this, getNextStmtSeqNum(), sql, resultSetType,
                    resultSetConcurrency, resultSetHoldability);
        }

        // Same JDBC 3.0 choice as the other prepareStatement overloads, now with holdability
        // passed on.
        registerStatement((jdbcStatement) ps);

        return ps;
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability)
        throws java.sql.SQLException {
        verifyConnection();

        String procedureCallText = jdbcCallableStatement.parse(sql);

        // As with the three-argument form, this always builds the plain callable statement class.
        jdbcCallableStatement cs = new jdbcCallableStatement(this, getNextStmtSeqNum(),
                procedureCallText, resultSetType, resultSetConcurrency, resultSetHoldability);

        registerStatement(cs);

        return cs;
    }

    // savepoint code
    public synchronized java.sql.Savepoint setSavepoint()
        throws java.sql.SQLException {
        try {
            // Neither setSavepoint overload checks the connection first; both always throw code
            // 86009.
            throw new dbexcpException(86009, "setSavepoint(Savepoint())");
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public java.sql.Savepoint setSavepoint(String name)
        throws java.sql.SQLException {
        try {
            throw new dbexcpException(86009, "setSavepoint(Savepoint())");
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint)
        throws java.sql.SQLException {
        try {
            throw new dbexcpException(86009,
                "releaseSavepoint(Savepoint())");
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public void rollback(java.sql.Savepoint savepoint)
        throws java.sql.SQLException {
        try {
            // Savepoint rollback always fails with code 86009, even on an open connection.
            throw new dbexcpException(86009, "rollback(Savepoint())");
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    public int backupTables(com.taldevex.tools.toolsBackupTable options,
        com.taldevex.backup.backupListener listener)
        throws com.taldevex.dbexcp.dbexcpException {
        // Calls the delegate directly, without verifyConnection, and lets dbexcpException through
        // unconverted, as its signature declares.
        return connection.backupTables(options, listener);
    }

    public java.lang.String showLocks() {
        // Reads the global lock manager, so the text covers all locks, not just this connection's.
        return com.taldevex.lock.lockManager.getLockManager().toString();
    }

    public int restoreTables(com.taldevex.tools.toolsBackupTable options,
        com.taldevex.backup.backupListener listener)
        throws com.taldevex.dbexcp.dbexcpException {
        // Like backupTables, it skips the connection check and does no exception conversion.
        return connection.restoreTables(options, listener);
    }

    /**
     * Does nothing unless this connection came from the pool constructor; entries are found by the
     * object's hashCode.
     */
    void removeFromRegistry(Object source) {
        if (registry != null) {
            registry.remove(source.hashCode());
        }
    }

    void removeStatement(jdbcStatement stmt) {
        // The key is the statement number that registerStatement used when adding the entry.
        openStatements.remove(stmt.getStatementNumber());
    }

    int getFlags() {
        return flags;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    void setConnectionHandle(jdbcConnectionHandle handle) {
        connectionHandle = handle;
        // A null handle marks the connection as detached; a non-null one clears the flag.
        handleDetached = connectionHandle == null;
    }

    void writeBuffersAndCheckpoint()
        throws java.sql.SQLException {
        verifyConnection();
        try {
            // The work is done by the apiConnection; this wrapper only checks first and converts
            // errors.
            connection.writeAllBuffersAndCheckpoint();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    void closeAllStatements()
        throws java.sql.SQLException {
        // The rollback happens even when no statements are tracked, so any open transaction is
        // discarded on close.
        rollbackImplicit();

        if (openStatements == null) {
            return;
        }

        collxnIntToObjHashtableEnum hashEnum = openStatements.keys();

        while (hashEnum.hasMoreElements()) {
            jdbcStatement stmt = null;

            // Entries are soft references; a cleared one yields null and is counted as unclosed
            // instead of being closed.
            SoftReference ref = (SoftReference) openStatements.get(hashEnum.nextElement());

            if (ref != null) {
                stmt = (jdbcStatement) ref.get();
            }

            if (stmt != null) {
                stmt.close();
            } else {
                unclosedStatementCount++;
            }

            // Example: three tracked statements, one already collected, give two close calls and
            // unclosedStatementCount 1 before the reset below.
            openStatementCount--;
        }

        // A fresh table replaces the old one, so statements created later can still be tracked.
        openStatements = new collxnIntToObjHashtable();
        openStatementCount = 0;
        unclosedStatementCount = 0;
    }

    /**
     * Whether debug logging is enabled for this connection.
     */
    private boolean isDebugLogEnabled()
        throws dbexcpException {
        // Reads the flag from the apiConnection, so callers must still hold a non-null delegate.
        return connection.getDebugLogEnabled();
    }

    private void registerStatement(jdbcStatement stmt)
     {
        //quick close check
        try {
            // An invalid connection skips tracking silently instead of failing the create call.
            connection.isConnectionValid();
        } catch (dbexcpException ex) {
            return;
        }

        // The pool check runs only on the first registration. If no pool was registered then,
        // openStatements stays null and no statement of this connection is ever tracked, even if a
        // pool registers later.
        if ((statementsInitialized == false) && (openStatements == null)) {
            statementsInitialized = true;

            //don't register statements if we don't have a conpool
            if (sessionManager.getCurrentDatabase().isConPoolRegistered() == false) {
                return;
            }

            openStatements = new collxnIntToObjHashtable();
        }

        if (openStatements != null) {
            // A soft reference lets a statement the caller drops be collected, so this table does
            // not keep it alive.
            SoftReference ref = new SoftReference(stmt);
            openStatements.put(stmt.getStatementNumber(), ref);
            // Links the statement back to this connection so the two stay tied while it is
            // tracked.
            stmt.setOwnerConnection(this);
            openStatementCount++;
        }
    }

    /**
     * Besides answering, this marks the handle as detached whenever one is present.
     */
    private boolean hasConnectionHandle()
        throws SQLException {
        boolean retVal = false;

        if (connectionHandle != null) {
            if (handleDetached == false) {
                handleDetached = true;
            }

            retVal = true;
        }

        return retVal;
    }

    /**
     * Throws code 2003 for a closed connection; otherwise isConnectionValid decides, and both
     * failures come out as SQLException.
     */
    public void verifyConnection()
        throws SQLException {
        try {
            if (connection == null) {
                // The Connection is Closed.
                throw new dbexcpException(2003);
            }

            connection.isConnectionValid();
        } catch (dbexcpException dbe) {
            throw dbe.getSQLException();
        }
    }

    private void printDebug(java.lang.String message) {
        // The return value is ignored; only the static printDebugInfo call below writes the
        // message.
        com.taldevex.session.sessionManager.getSessionManager();
        com.taldevex.session.sessionManager.printDebugInfo(message);
    }

    /**
     * This method and the JDBC 4 methods below all go through unsupportedMethod; any value they
     * return is reached only if that call returns normally.
     */
    public void abort(java.util.concurrent.Executor executor)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("abort");
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("createArrayOf");
        return null;
    }

    public java.sql.Blob createBlob()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("createBlob");
        return null;
    }

    public java.sql.Clob createClob()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("createClob");
        return null;
    }

    public java.sql.NClob createNClob()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("createNClob");
        return null;
    }

    public java.sql.SQLXML createSQLXML()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("createSQLXML");
        return null;
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("createStruct");
        return null;
    }

    public java.util.Properties getClientInfo()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfo");
        return null;
    }

    public String getClientInfo(String name)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfo");
        return null;
    }

    public int getNetworkTimeout()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("getNetworkTimeout");
        return 0;
    }

    public String getSchema()
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("getSchema");
        return null;
    }

    public boolean isValid(int timeout)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("isValid");
        return false;
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public void setClientInfo(String name, String value)
        throws java.sql.SQLClientInfoException {
        try {
            // The interface allows only SQLClientInfoException here, so the SQLException's
            // message, state and code are copied into one with a null property map.
            jdbcDatabaseMetaData.unsupportedMethod("setClientInfo");
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setClientInfo(java.util.Properties properties)
        throws java.sql.SQLClientInfoException {
        try {
            // Same wrapping as the single-property form, for the same reason.
            jdbcDatabaseMetaData.unsupportedMethod("setClientInfo");
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("setNetworkTimeout");
    }

    public void setSchema(String schema)
        throws SQLException {
        jdbcDatabaseMetaData.unsupportedMethod("setSchema");
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException {
        // Like isWrapperFor, unwrap goes through unsupportedMethod, and null is returned only if
        // that call returns normally.
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
