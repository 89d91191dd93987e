package com.taldevex.api;

import com.taldevex.backup.backupListener;
import com.taldevex.backup.backupTables;
import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.connect.connectCommand;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.restore.restoreTables;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.tools.toolsBackupTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnXid;
import com.taldevex.wal.walLSN;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLWarning;
import java.util.Hashtable;
import javax.transaction.xa.XAResource;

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

    // commands of this connection running now
    private int activeCommandCount = 0;

    // transaction current when the running command started, and its log position then; a
    // failing command in a transaction it did not start is rolled back to that position
    private transxnBase statementTransaction;
    private walLSN statementBeginLSN;

    // true when the connect created the database
    private boolean newDbCreated = false;

    private boolean xaConnection = false;

    // the auto-commit mode to go back to when the XA branch ends
    private boolean xaAutoCommit;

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
            openDatabase(newSession, databaseName, openMode);
            logon(newSession);
            // a database with monitor.interval set takes snapshots once it has a session
            newSession.getDatabase().startStatWriter();
        }
        catch (dbexcpException e)
        {
            // Removing the last session of the database closes it again (or, if it never
            // opened, releases what the failed open left).
            manager.deleteSession();
            manager.setCurrentSession(previous);
            throw e;
        }
        catch (RuntimeException e)
        {
            // the same for an unexpected failure, which is passed on as it is
            try
            {
                manager.deleteSession();
            }
            catch (dbexcpException ignored)
            {
                // the first failure is the one reported
            }
            catch (RuntimeException ignored)
            {
                // the first failure is the one reported
            }
            manager.setCurrentSession(previous);
            throw e;
        }

        this.session = newSession;
    }

    public void disconnect() throws dbexcpException
    {
        isConnectionValid();
        sessionManager manager = sessionManager.getSessionManager();
        try
        {
            // close the statements still open; each close takes itself off the list
            collxnVector open = new collxnVector();
            collxnIEnumerator e = session.getSQLStatementList();
            while (e.hasMoreElements())
            {
                open.addElement(e.nextElement());
            }
            for (int i = 0; i < open.size(); i++)
            {
                ((apiStatement) open.elementAt(i)).close();
            }

            // work not committed is lost, except in auto-commit mode, where the finished
            // statements count as committed
            transxnBase txn = session.getCurrentTransaction();
            if (txn != null)
            {
                if (session.getAutoCommit())
                {
                    txn.commit();
                }
                else
                {
                    txn.rollback();
                }
            }
        }
        finally
        {
            // removing the last session of the database closes it; the thread keeps the
            // session as its current one, as a SHUTDOWN still running in it reads its
            // database when it returns
            try
            {
                manager.deleteSession();
            }
            finally
            {
                session = null;
            }
        }
    }

    public static void validateUser(String user, String password) throws dbexcpException
    {
        syscatStatic.validateUserPassword(user, password);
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
        if (session == null)
        {
            throw new dbexcpException(2003);
        }
        // the calls of this connection work in its session
        if (sessionManager.getCurrentSession() != session)
        {
            sessionManager.getSessionManager().setCurrentSession(session);
        }
    }

    public apiStatement createStatement() throws dbexcpException
    {
        isConnectionValid();
        return new apiStatement(this, true, true);
    }

    public apiStatement prepareStatement(String sql) throws dbexcpException
    {
        apiStatement statement = createStatement();
        try
        {
            statement.compile(sql);
        }
        catch (dbexcpException e)
        {
            statement.close();
            throw e;
        }
        return statement;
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
        synchronized (commandMonitor)
        {
            activeCommandCount += delta;
            // a command starts: remember where its work begins in the open transaction
            if (delta > 0 && activeCommandCount == 1 && session != null)
            {
                statementTransaction = session.getCurrentTransaction();
                statementBeginLSN = null;
                if (statementTransaction != null)
                {
                    try
                    {
                        statementBeginLSN = statementTransaction.setStmtBeginLSN();
                    }
                    catch (dbexcpException e)
                    {
                        statementTransaction = null;
                    }
                }
            }
        }
    }

    public void conditionalCommit(apiStatement statement) throws dbexcpException
    {
        if (session == null || !session.getAutoCommit())
        {
            return;
        }
        // a cursor still open on another statement keeps the transaction open; the commit
        // comes when the last one closes
        collxnIEnumerator e = session.getSQLStatementList();
        while (e.hasMoreElements())
        {
            apiStatement other = (apiStatement) e.nextElement();
            if (other != statement && other.isCursorOpen())
            {
                return;
            }
        }
        endTransaction(true, statement);
    }

    public void conditionalRollback() throws dbexcpException
    {
        if (session == null)
        {
            return;
        }
        transxnBase txn = session.getCurrentTransaction();
        if (txn == null)
        {
            return;
        }
        if (txn != statementTransaction || statementBeginLSN == null)
        {
            // the transaction is the failed command's own: all of it goes
            endTransaction(false, null);
        }
        else
        {
            // only the failed command's work is undone; the transaction stays open (in
            // auto-commit mode it holds finished work waiting for an open cursor)
            txn.rollbackTo(statementBeginLSN);
        }
    }

    public void setAutoCommit(boolean autoCommit) throws dbexcpException
    {
        isConnectionValid();
        // switching auto-commit on commits the work done so far
        if (autoCommit && !session.getAutoCommit())
        {
            endTransaction(true, null);
        }
        session.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws dbexcpException
    {
        isConnectionValid();
        return session.getAutoCommit();
    }

    public void commit() throws dbexcpException
    {
        isConnectionValid();
        endTransaction(true, null);
    }

    public void rollback() throws dbexcpException
    {
        isConnectionValid();
        // in auto-commit mode each finished statement counts as committed; what is left open
        // waits only for open cursors, so ending it commits that work
        endTransaction(session.getAutoCommit(), null);
    }

    public void closeXA() throws dbexcpException
    {
        // a branch still joined to the connection outlives it, for the transaction manager to end
        transxnBase txn = (session == null) ? null : session.getCurrentTransaction();
        if (txn != null && txn.getXABase() != null)
        {
            session.setCurrentTransaction(null);
        }
    }

    public void setReadOnly(boolean readOnly) throws dbexcpException
    {
        isConnectionValid();
        session.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws dbexcpException
    {
        isConnectionValid();
        return session.isReadOnly();
    }

    public int getTransactionIsolation() throws dbexcpException
    {
        isConnectionValid();
        return internalIsolationLevelToExternal(session.getIsolation());
    }

    public void setIsolationLevel(int level) throws dbexcpException
    {
        isConnectionValid();
        session.setIsolation(level);
    }

    public int getIsolationLevel() throws dbexcpException
    {
        isConnectionValid();
        return session.getIsolation();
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
        isConnectionValid();
        SQLWarning first = null;
        SQLWarning last = null;
        collxnIEnumerator e = session.getSQLStatementWarnings();
        while (e.hasMoreElements())
        {
            dbexcpException w = (dbexcpException) e.nextElement();
            SQLWarning warning = new SQLWarning(w.getSQLMessage(), w.getSQLState(),
                w.getErrorCode());
            if (first == null)
            {
                first = warning;
            }
            else
            {
                last.setNextWarning(warning);
            }
            last = warning;
        }
        return first;
    }

    public void clearWarnings()
    {
        if (session != null)
        {
            session.clearSQLStatementWarnings();
        }
    }

    public void setTransactionName(String name) throws dbexcpException
    {
        isConnectionValid();
        session.setTransactionName(name);
    }

    public int getCurrentTransactionId()
    {
        // 0 when no transaction is open
        if (session == null || session.getCurrentTransaction() == null)
        {
            return 0;
        }
        return session.getCurrentTransaction().getTransactionId();
    }

    // The evaluation message of the connection's database starts over: it is shown again when the
    // database runs under an evaluation licence (no other database has one).
    public void resetEvalPeriod(String databaseName) throws dbexcpException
    {
        isConnectionValid();
        session.getDatabase().resetEvalMsg();
    }

    public void switchLogFile() throws dbexcpException
    {
        isConnectionValid();
        session.getDatabase().getWalManager().switchLogFile();
    }

    public void writeAllBuffersAndCheckpoint() throws dbexcpException
    {
        isConnectionValid();
        session.getDatabase().writeAllBuffersAndCheckpoint();
    }

    public boolean getDebugLogEnabled() throws dbexcpException
    {
        isConnectionValid();
        return session.getSessionIniProps().getBooleanValue("debug.log");
    }

    public boolean getCursorHoldAcrossCommit() throws dbexcpException
    {
        isConnectionValid();
        return session.getSessionIniProps().getBooleanValue("cursor.holdAcrossCommit");
    }

    public int getFetchBlockSize() throws dbexcpException
    {
        isConnectionValid();
        return session.getSessionIniProps().getIntValue("fetch.blocksize");
    }

    public boolean getStreamCheck() throws dbexcpException
    {
        isConnectionValid();
        return session.getSessionIniProps().getBooleanValue("stream.checksize");
    }

    public boolean getStreamUseLength() throws dbexcpException
    {
        isConnectionValid();
        return session.getSessionIniProps().getBooleanValue("stream.uselength");
    }

    public void setXAConnection()
    {
        xaConnection = true;
    }

    public boolean isXAConnection()
    {
        return xaConnection;
    }

    public int start(int formatId, byte[] globalId, byte[] branchQualifier, int flags)
        throws dbexcpException
    {
        isConnectionValid();
        transxnBase txn = xaBranch(formatId, globalId, branchQualifier);
        transxnBase current = session.getCurrentTransaction();
        if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) != 0)
        {
            // a branch ended or suspended before goes on here
            if (txn == null)
            {
                throw new dbexcpException(28019);
            }
            if (current != null || isJoined(txn)
                || transxnManager.getTxnManager().getXAManager().isPrepared(txn))
            {
                throw new dbexcpException(28021);
            }
            txn.setSession(session);
            session.setCurrentTransaction(txn);
        }
        else
        {
            if (txn != null)
            {
                throw new dbexcpException(28023);
            }
            if (current != null)
            {
                // work of a local transaction is under way
                throw new dbexcpException(current.getXABase() != null ? 28021 : 28024);
            }
            transxnManager.getTxnManager().startTransaction();
            txn = session.getCurrentTransaction();
            txn.setXABase(new transxnXid(formatId, globalId, branchQualifier));
        }
        // the transaction manager ends the branch, not each statement
        xaAutoCommit = session.getAutoCommit();
        session.setAutoCommit(false);
        return txn.getTransactionId();
    }

    public void end(int formatId, byte[] globalId, byte[] branchQualifier, int flags)
        throws dbexcpException
    {
        isConnectionValid();
        transxnBase txn = xaBranch(formatId, globalId, branchQualifier);
        if (txn == null)
        {
            throw new dbexcpException(28019);
        }
        if (session.getCurrentTransaction() != txn)
        {
            throw new dbexcpException(28021);
        }
        session.setCurrentTransaction(null);
        session.setAutoCommit(xaAutoCommit);
        if ((flags & XAResource.TMFAIL) != 0)
        {
            txn.rollback();
            throw new dbexcpException(28001);
        }
    }

    public int prepare(int formatId, byte[] globalId, byte[] branchQualifier)
        throws dbexcpException
    {
        transxnBase txn = endedXaBranch(formatId, globalId, branchQualifier);
        if (transxnManager.getTxnManager().getXAManager().isPrepared(txn))
        {
            throw new dbexcpException(28021);
        }
        txn.prepare((transxnXid) txn.getXABase());
        return XAResource.XA_OK;
    }

    public void commit(int formatId, byte[] globalId, byte[] branchQualifier, boolean onePhase)
        throws dbexcpException
    {
        transxnBase txn = endedXaBranch(formatId, globalId, branchQualifier);
        // one phase for a branch not prepared, two phases for a prepared one
        if (onePhase == transxnManager.getTxnManager().getXAManager().isPrepared(txn))
        {
            throw new dbexcpException(28021);
        }
        txn.commit();
    }

    public void rollback(int formatId, byte[] globalId, byte[] branchQualifier)
        throws dbexcpException
    {
        endedXaBranch(formatId, globalId, branchQualifier).rollback();
    }

    // The transaction of the XA branch, or null when there is none.
    private transxnBase xaBranch(int formatId, byte[] globalId, byte[] branchQualifier)
    {
        return transxnManager.getTxnManager().getXAManager().findTransaction(
            new transxnXid(formatId, globalId, branchQualifier));
    }

    // The branch, which must exist (28019) and be joined to no connection (28021).
    private transxnBase endedXaBranch(int formatId, byte[] globalId, byte[] branchQualifier)
        throws dbexcpException
    {
        isConnectionValid();
        transxnBase txn = xaBranch(formatId, globalId, branchQualifier);
        if (txn == null)
        {
            throw new dbexcpException(28019);
        }
        if (isJoined(txn))
        {
            throw new dbexcpException(28021);
        }
        // the branch is ended in this connection's session
        txn.setSession(session);
        return txn;
    }

    // Whether a connection works in the branch now.
    private static boolean isJoined(transxnBase txn)
    {
        return txn.getSession() != null && txn.getSession().getCurrentTransaction() == txn;
    }

    public Object recover(int flag) throws dbexcpException
    {
        isConnectionValid();
        return transxnManager.getTxnManager().getXAManager().getPreparedXids();
    }

    // Backs up the table of the options to their stream; the page count, or -1 when cancelled.
    public int backupTables(toolsBackupTable options, backupListener listener)
        throws dbexcpException
    {
        return runTables(options, listener, true);
    }

    // Restores a table from the options' stream; the page count, or -1 when cancelled.
    public int restoreTables(toolsBackupTable options, backupListener listener)
        throws dbexcpException
    {
        return runTables(options, listener, false);
    }

    // Runs as a statement of the connection: committed in auto-commit mode, undone on error.
    private int runTables(toolsBackupTable options, backupListener listener, boolean backup)
        throws dbexcpException
    {
        synchronized (commandMonitor)
        {
            isConnectionValid();
            changeActiveCommandCount(1);
            try
            {
                // begun after the count, a transaction is the command's own: a failure ends it
                transxnManager.getTxnManager().condStartTransaction();
                int pages = backup ? new backupTables(options, listener).backup()
                    : new restoreTables(options, listener).restore();
                conditionalCommit(null);
                return pages;
            }
            catch (dbexcpException e)
            {
                conditionalRollback();
                throw e;
            }
            finally
            {
                changeActiveCommandCount(-1);
            }
        }
    }

    // open mode 0 opens an existing database, 1 opens it or creates it where its file is
    // missing, 2 creates it anew; a database whose creation never finished is created again.
    private void openDatabase(session newSession, String databaseName, int openMode)
        throws dbexcpException
    {
        database db = newSession.getDatabase();
        if ((openMode == 0 || (openMode == 1 && databaseFileExists(db, databaseName)))
            && db.openDatabase(databaseName, false, true))
        {
            if (openMode == 1)
            {
                // asked to create a database that is there: connected to it instead
                newSession.addSQLStatementWarning(new dbexcpException(1018));
            }
            return;
        }

        if (openMode == 2 && databaseFileExists(db, databaseName))
        {
            newSession.addSQLStatementWarning(new dbexcpException(1019));
            dropDatabaseFiles(db, databaseName);
        }
        db.createDatabase();

        // creation is done: leave the creation pass, mark page zero finished and take a
        // checkpoint, so that the new database opens like any other
        db.clrBootPass();
        db.setDbCreateFinished();
        db.writeAllBuffersAndCheckpoint();
        newDbCreated = true;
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
        if (databaseFileExists(db, databaseName))
        {
            db.deleteDatabase();
        }
    }

    // checks user and password, sets schema, path and role of the new session
    private void logon(session newSession) throws dbexcpException
    {
        connectCommand logon = new connectCommand(
            new cdbaseCommand(databaseName(newSession), newDbCreated),
            newSession.getUserName(), newSession.getPassword());
        logon.setIsDBA(isDBA);
        logon.setIsPasswordEnc(isPasswordEnc);

        // the catalog reads and any user created run in a transaction of their own
        newSession.getDatabase().getTxnManager().startTransaction();
        try
        {
            logon.logon(newSession);
            transxnBase txn = newSession.getCurrentTransaction();
            if (txn != null)
            {
                txn.commit();
            }
        }
        catch (dbexcpException e)
        {
            transxnBase txn = newSession.getCurrentTransaction();
            if (txn != null)
            {
                txn.rollback();
            }
            throw e;
        }
    }

    private static String databaseName(session s)
    {
        return s.getDatabaseName();
    }

    /**
     * Commits or rolls back the session's transaction, then invalidates the cursors that do not
     * hold across it (other than the given statement's), drops the temporary tables that end
     * with it and clears the SQL cache when DDL asked for it.
     */
    private void endTransaction(boolean commit, apiStatement statement)
        throws dbexcpException
    {
        transxnBase txn = session.getCurrentTransaction();
        if (txn != null)
        {
            if (commit)
            {
                txn.commit();
            }
            else
            {
                txn.rollback();
            }
        }

        collxnVector open = new collxnVector();
        collxnIEnumerator e = session.getSQLStatementList();
        while (e.hasMoreElements())
        {
            apiStatement other = (apiStatement) e.nextElement();
            if (other != statement && other.isCursorOpen()
                && (!commit || (other.getCursorType() & 0xf00) != 0x200))
            {
                open.addElement(other);
            }
        }
        // their result sets fail from now on with 86018
        for (int i = 0; i < open.size(); i++)
        {
            ((apiStatement) open.elementAt(i)).cancelAndRelease();
        }

        session.dropTempTables(false);

        if (session.isClearSQLCache())
        {
            apiCache.getApiCache().clear(true);
            session.setClearSQLCache(false);
            session.setSQLCaching(true);
        }
    }
}
