package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

// Client-side connection of the network JDBC driver: the streams to the server and the state of the connection.
public class netJDBCConnection extends netJDBCPrimitives
    implements Connection
{
    // the streams to the server, and the monitor under which requests and responses run
    private Socket socket;
    DataOutputStream m_dos;
    DataInputStream m_dis;
    private final Object monitor = new Object();

    private boolean closed = false;

    // set when the server's stream failed or ended
    boolean serverShutdown = false;

    /**
     * Connects to the server at host and port and opens there, under the user, the database the
     * text names (with its URL options), plainly or encrypted, as a pooled connection or not.
     */
    public netJDBCConnection(String host, int port, String database, String user, String password,
        boolean encrypted, boolean pooled)
        throws SQLException
    {
        // Settings are read before any I/O, so a bad setting fails without opening a socket.
        m_SessionIniProps = dbgaMain.setSessionProps(null);
        // The block size comes from the fetch.blocksize setting, not from the server.
        m_fetchBlockSize = m_SessionIniProps.getIntValue("fetch.blocksize");
        try
        {
            socket = new Socket(host, port);
            // Each request is a small message followed by a wait for the reply, so Nagle's delay
            // would stall every round trip.
            socket.setTcpNoDelay(true);
            // the first byte, always plain, tells the server whether the rest is encrypted
            socket.getOutputStream().write(encrypted ? 1 : 0);
            // The flag byte has already gone out plainly, so the handler's streams start encrypted
            // or plain to match it.
            netEncryptionHandler handler = new netEncryptionHandler(socket);
            m_dis = new DataInputStream(new BufferedInputStream(handler.getInitialDataInputStream(encrypted)));
            m_dos = new DataOutputStream(new BufferedOutputStream(handler.getInitialDataOutputStream(encrypted)));
            // The handshake order is fixed: database text, user, password, pooled flag. The server
            // reads them in this order. writeUTF fails with an IOException past 65535 encoded
            // bytes.
            m_dos.writeUTF(database);
            netJDBCPrimitives.writeValue(m_dos, user);
            netJDBCPrimitives.writeValue(m_dos, password);
            m_dos.writeBoolean(pooled);
            // The stream is buffered, so without this flush the server never sees the handshake
            // and the reply read below would block.
            m_dos.flush();
        }
        catch (IOException e)
        {
            // Any I/O failure while connecting or sending the handshake surfaces as error 2006
            // with the underlying message.
            throw new dbexcpException(2006, e.getMessage()).getSQLException();
        }
        try
        {
            // the server's connection is the object of id 0
            handlePrimitiveResponse(m_dis);
        }
        catch (SQLException e)
        {
            // A refused open closes the socket before the same exception goes back to the caller.
            closeSocket();
            throw e;
        }
    }

    /**
     * Requests and responses on the connection's streams run under this monitor.
     */
    public Object getMonitor()
    {
        return monitor;
    }

    /**
     * This checks only the local flag set by close(), never the server.
     */
    public void checkOpen() throws dbexcpException
    {
        if (closed)
        {
            throw new dbexcpException(2003);
        }
    }

    // The bookkeeping below has nothing to do on this side: the server's session commits each
    // statement in auto-commit mode and rolls back a failed one itself.
    public void statementCompleted()
    {
    }

    public void handleStatementFailure()
    {
    }

    public void transactionEnded(boolean rolledBack)
    {
    }

    /**
     * Both hooks below delegate to the empty bookkeeping above, so nothing is sent to the server.
     */
    public void commitAfterExecute() throws SQLException
    {
        statementCompleted();
    }

    public void rollbackAfterError() throws SQLException
    {
        handleStatementFailure();
    }

    public void clearWarnings() throws SQLException
    {
        call(this, "clearWarnings()");
    }

    public void close() throws SQLException
    {
        try
        {
            // No request is sent once closed or once the server's stream is gone, since no reply
            // could come. A second close() sends nothing.
            if (!closed && !serverShutdown)
            {
                call(this, "close()");
            }
        }
        finally
        {
            // The finally block marks the connection closed and drops the socket even when the
            // server's close fails.
            closed = true;
            closeSocket();
        }
    }

    private void closeSocket()
    {
        try
        {
            // Closing the socket also ends m_dis and m_dos for every statement sharing them.
            socket.close();
        }
        catch (IOException e)
        {
            // the connection is given up either way
        }
    }

    public void commit() throws SQLException
    {
        call(this, "commit()");
        // This is reached only when the server's commit succeeded. A failed commit throws first.
        transactionEnded(false);
    }

    public Statement createStatement() throws SQLException
    {
        // The reply is the server's id for the new statement. The client statement talks over this
        // connection's streams.
        return new netJDBCStatement(this, m_dos, m_dis, objectId(call(this, "createStatement()")));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return new netJDBCStatement(this, m_dos, m_dis, objectId(call(this,
            "createStatement( $int , $int )", resultSetType, resultSetConcurrency)));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException
    {
        return new netJDBCStatement(this, m_dos, m_dis, objectId(call(this,
            "createStatement( $int , $int , $int )", resultSetType, resultSetConcurrency,
            resultSetHoldability)));
    }

    /**
     * Replies for ids and int results arrive as Integer. A null reply throws NullPointerException,
     * and any other type throws ClassCastException.
     */
    private static int objectId(Object id)
    {
        return ((Integer) id).intValue();
    }

    public boolean getAutoCommit() throws SQLException
    {
        return ((Boolean) call(this, "getAutoCommit()")).booleanValue();
    }

    public String getCatalog() throws SQLException
    {
        return (String) call(this, "getCatalog()");
    }

    public int getHoldability() throws SQLException
    {
        return objectId(call(this, "getHoldability()"));
    }

    // The server's metadata object answers every call; its result sets come as network ones.
    public DatabaseMetaData getMetaData() throws SQLException
    {
        // A separate holder carries the metadata's id, so its calls address the server's metadata
        // object rather than the connection, id 0.
        final netJDBCPrimitives remote = new netJDBCPrimitives();
        remote.setObjectId(objectId(call(this, "getMetaData()")));
        final netJDBCConnection cnx = this;
        return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {DatabaseMetaData.class}, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    // equals, hashCode and toString run locally on the holder and are never sent.
                    if (method.getDeclaringClass() == Object.class)
                    {
                        return method.invoke(remote, args);
                    }
                    // This is answered locally so callers get this client connection back.
                    if (method.getName().equals("getConnection"))
                    {
                        return cnx;
                    }
                    Object result = remote.call(cnx, netJDBCPrimitives.methodText(method),
                        args == null ? new Object[0] : args);
                    // A result set arrives as the id of the server's result set and is wrapped
                    // with no statement. A null reply passes through.
                    if (method.getReturnType() == ResultSet.class && result != null)
                    {
                        return new netJDBCResultSet(cnx, null, m_dos, m_dis, objectId(result));
                    }
                    return result;
                }
            });
    }

    public int getTransactionIsolation() throws SQLException
    {
        return objectId(call(this, "getTransactionIsolation()"));
    }

    public Map getTypeMap() throws SQLException
    {
        return (Map) call(this, "getTypeMap()");
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return (SQLWarning) call(this, "getWarnings()");
    }

    public boolean isClosed() throws SQLException
    {
        // Only close() sets this, so it stays false after the server's stream ends until close()
        // is called.
        return closed;
    }

    public boolean isReadOnly() throws SQLException
    {
        return ((Boolean) call(this, "isReadOnly()")).booleanValue();
    }

    public String nativeSQL(String sql) throws SQLException
    {
        return (String) call(this, "nativeSQL( String )", sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return new netJDBCCallableStatement(this, m_dos, m_dis,
            objectId(call(this, "prepareCall( String )", sql)), sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
        int resultSetConcurrency) throws SQLException
    {
        return new netJDBCCallableStatement(this, m_dos, m_dis, objectId(call(this,
            "prepareCall( String , $int , $int )", sql, resultSetType, resultSetConcurrency)), sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return new netJDBCCallableStatement(this, m_dos, m_dis, objectId(call(this,
            "prepareCall( String , $int , $int , $int )", sql, resultSetType,
            resultSetConcurrency, resultSetHoldability)), sql);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepared(sql, call(this, "prepareStatement( String )", sql));
    }

    private PreparedStatement prepared(String sql, Object id) throws SQLException
    {
        // All prepareStatement variants yield the same client class, which keeps the SQL text on
        // this side.
        return new netJDBCPreparedStatement30(this, m_dos, m_dis, objectId(id), sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        return prepared(sql, call(this, "prepareStatement( String , $int[] )", sql, columnIndexes));
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        return prepared(sql, call(this, "prepareStatement( String , String[] )", sql, columnNames));
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        return prepared(sql, call(this, "prepareStatement( String , $int )", sql, autoGeneratedKeys));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
        int resultSetConcurrency) throws SQLException
    {
        return prepared(sql, call(this, "prepareStatement( String , $int , $int )", sql,
            resultSetType, resultSetConcurrency));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return prepared(sql, call(this, "prepareStatement( String , $int , $int , $int )", sql,
            resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    // A savepoint never comes from this driver (the server refuses to set one), so none is sent.
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        // The cast sends one null argument. Without it, varargs would take null as the whole
        // array.
        call(this, "releaseSavepoint( Savepoint )", (Object) null);
    }

    public void rollback() throws SQLException
    {
        call(this, "rollback()");
        // This is reached only when the server's rollback succeeded.
        transactionEnded(true);
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        // As with releaseSavepoint, the savepoint itself is not sent; a single null goes in its
        // place.
        call(this, "rollback( Savepoint )", (Object) null);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        call(this, "setAutoCommit( $boolean )", autoCommit);
    }

    public void setCatalog(String catalog) throws SQLException
    {
        call(this, "setCatalog( String )", catalog);
    }

    public void setHoldability(int holdability) throws SQLException
    {
        call(this, "setHoldability( $int )", holdability);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        call(this, "setReadOnly( $boolean )", readOnly);
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return (Savepoint) call(this, "setSavepoint()");
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        return (Savepoint) call(this, "setSavepoint( String )", name);
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        call(this, "setTransactionIsolation( $int )", level);
    }

    public void setTypeMap(Map map) throws SQLException
    {
        call(this, "setTypeMap( Map )", map);
    }

    // methods of newer JDBC versions

    public void abort(Executor executor) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("abort");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createArrayOf");
        return null;
    }

    public Blob createBlob() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createBlob");
        return null;
    }

    public Clob createClob() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createClob");
        return null;
    }

    public NClob createNClob() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createNClob");
        return null;
    }

    public SQLXML createSQLXML() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createSQLXML");
        return null;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createStruct");
        return null;
    }

    public Properties getClientInfo() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfo");
        return null;
    }

    public String getClientInfo(String name) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfo");
        return null;
    }

    public int getNetworkTimeout() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNetworkTimeout");
        return 0;
    }

    public String getSchema() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSchema");
        return null;
    }

    public boolean isValid(int timeout) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isValid");
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        try
        {
            jdbcDatabaseMetaData.unsupportedMethod("setClientInfo");
        }
        catch (SQLException e)
        {
            // setClientInfo may only throw SQLClientInfoException, so the failure is rewrapped
            // with its message, state and code. A null map lists no failed properties.
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        try
        {
            jdbcDatabaseMetaData.unsupportedMethod("setClientInfo");
        }
        catch (SQLException e)
        {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNetworkTimeout");
    }

    public void setSchema(String schema) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setSchema");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
