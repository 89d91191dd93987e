package com.taldevex.api;

import com.taldevex.backup.backupListener;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.tools.toolsBackupTable;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLWarning;
import java.util.Hashtable;

// Engine side of a connection: the session it works in, and the connect, transaction and statement calls made on it.
public class apiConnection
{
    // session this connection works in; null until connected
    private session session;

    // options taken from the connect URL
    private Hashtable connProperties;

    private boolean isPasswordEnc = false;

    private boolean isDBA = false;

    // statements of this connection run their commands under this monitor
    private Object commandMonitor = new Object();

    public apiConnection(Hashtable connProperties)
    {
        this.connProperties = connProperties;
    }

    /**
     * A connection working in an existing session.
     */
    public apiConnection(session session)
    {
        this.session = session;
    }

    public void setIsPasswordEnc(boolean isPasswordEnc)
    {
        this.isPasswordEnc = isPasswordEnc;
    }

    public void setIsDBA(boolean isDBA)
    {
        this.isDBA = isDBA;
    }

    /**
     * Connects to a database: adds a session for it (which becomes the current session of this
     * thread), opens the database and logs the user on.
     * @param openMode 0 = open only, 1 = create, 2 = force create
     * @param jdbcConn the JDBC connection this connection serves
     * @throws dbexcpException if the database cannot be opened or the logon fails; the session
     *         is removed again and the thread's previous current session restored.
     */
    public void connect(String databaseName, String user, String password, int openMode,
        jdbcConnection jdbcConn)
        throws dbexcpException
    {
        sessionManager manager = sessionManager.getSessionManager();
        session previous = sessionManager.getCurrentSession();

        session newSession = manager.addSession(user, password, databaseName);
        newSession.setJDBCConnection(jdbcConn);

        try
        {
            openDatabase(newSession.getDatabase(), databaseName, openMode);
            logon(newSession);
        }
        catch (dbexcpException e)
        {
            // Removing the last session of the database closes it again (or, if it never
            // opened, releases what the failed open left).
            manager.deleteSession();
            manager.setCurrentSession(previous);
            throw e;
        }

        this.session = newSession;
    }

    public void disconnect() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void validateUser(String user, String password) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public session getSession()
    {
        return session;
    }

    public Object getCommandMonitor()
    {
        return commandMonitor;
    }

    public void isConnectionValid() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public apiStatement createStatement() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public apiStatement prepareStatement(String sql) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addSQLStatement(apiStatement statement)
    {
        session.addSQLStatement(statement);
    }

    public void removeSQLStatement(apiStatement statement)
    {
        session.removeSQLStatement(statement);
    }

    public void changeActiveCommandCount(int delta)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void conditionalCommit(apiStatement statement) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void conditionalRollback() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setAutoCommit(boolean autoCommit) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getAutoCommit() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void commit() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void rollback() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void closeXA() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setReadOnly(boolean readOnly) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReadOnly() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getTransactionIsolation() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setIsolationLevel(int level) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getIsolationLevel() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Maps a JDBC isolation level to the engine's level (the mapping the session applies to the
     * configured level): READ_UNCOMMITTED 3, SERIALIZABLE 1, REPEATABLE_READ 2, READ_COMMITTED 4.
     */
    public int externalIsolationLevelToInternal(int level)
    {
        switch (level)
        {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            return 3;

        case Connection.TRANSACTION_REPEATABLE_READ:
            return 2;

        case Connection.TRANSACTION_READ_COMMITTED:
            return 4;
        }
        return 1;
    }

    /**
     * Maps an engine isolation level back to the JDBC level.
     */
    public int internalIsolationLevelToExternal(int level)
    {
        switch (level)
        {
        case 3:
            return Connection.TRANSACTION_READ_UNCOMMITTED;

        case 2:
            return Connection.TRANSACTION_REPEATABLE_READ;

        case 4:
            return Connection.TRANSACTION_READ_COMMITTED;
        }
        return Connection.TRANSACTION_SERIALIZABLE;
    }

    public SQLWarning getWarnings() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearWarnings()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTransactionName(String name) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCurrentTransactionId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void resetEvalPeriod(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void switchLogFile() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeAllBuffersAndCheckpoint()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getDebugLogEnabled() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getCursorHoldAcrossCommit() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFetchBlockSize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getStreamCheck() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getStreamUseLength() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setXAConnection()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isXAConnection()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int start(int formatId, byte[] globalId, byte[] branchQualifier, int flags)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void end(int formatId, byte[] globalId, byte[] branchQualifier, int flags)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int prepare(int formatId, byte[] globalId, byte[] branchQualifier)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void commit(int formatId, byte[] globalId, byte[] branchQualifier, boolean onePhase)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void rollback(int formatId, byte[] globalId, byte[] branchQualifier)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object recover(int flag) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int backupTables(toolsBackupTable options, backupListener tasker)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int restoreTables(toolsBackupTable options, backupListener tasker)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // open mode 0 opens an existing database, 1 opens it or creates it where its file is
    // missing, 2 creates it anew; a database whose creation never finished is created again.
    private void openDatabase(database db, String databaseName, int openMode)
        throws dbexcpException
    {
        if ((openMode == 0 || (openMode == 1 && databaseFileExists(db, databaseName)))
            && db.openDatabase(databaseName, false, true))
        {
            return;
        }

        if (openMode == 2)
        {
            dropDatabaseFiles(db, databaseName);
        }
        db.createDatabase();
    }

    private boolean databaseFileExists(database db, String databaseName)
        throws dbexcpException
    {
        try
        {
            return filePrivilegedAccess.exists(fileDatabaseFile.constructDatabaseFile(databaseName,
                db.getDbProps().getStrValue("database.home")));
        }
        catch (IOException ioe)
        {
            throw new dbexcpException(25419, ioe.getMessage());
        }
    }

    // removes the files of an existing database before it is created anew
    private void dropDatabaseFiles(database db, String databaseName)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // checks user and password, sets schema, path and role of the new session
    private void logon(session newSession) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
