package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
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

// Logical connection handed out by a pooled connection; closing it returns the connection to the pool.
public class jdbcConnectionHandle implements Connection
{
    // pooled connection that handed out this handle, and its physical connection
    private jdbcPooledConnection pooled;
    private jdbcConnection physical;

    private boolean closed = false;

    public jdbcConnectionHandle(jdbcPooledConnection pooled, jdbcConnection physical)
    {
        this.pooled = pooled;
        // Both are kept as given; the handle starts open.
        this.physical = physical;
    }

    // the physical connection, while the handle is open (2003 once it is closed)
    private jdbcConnection physical()
        throws SQLException
    {
        // Every delegating call passes here, so once the handle is closed no call reaches a
        // physical connection that has gone back to the pool.
        if (closed)
        {
            throw new dbexcpException(2003).getSQLException();
        }
        return physical;
    }

    /**
     * The pooled physical connection this handle works on.
     */
    public jdbcConnection getPhysicalConnection()
    {
        // There is no closed check here, unlike physical(): the connection is returned even after
        // close.
        return physical;
    }

    public void abort(Executor executor)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("abort");
    }

    public void clearWarnings()
        throws SQLException
    {
        physical().clearWarnings();
    }

    /**
     * Closes the handle only: the physical connection goes back to its pooled connection,
     * whose listeners hear of it.
     */
    public void close()
        throws SQLException
    {
        // A second close does nothing, so the pooled connection hears of each handle only once.
        if (closed)
        {
            return;
        }
        // Set before the pool is told, so any close reached while the pool is being told returns
        // at once.
        closed = true;
        // The physical connection is detached from this handle before the pooled connection is
        // told, so it no longer points here by the time it can be handed out again.
        physical.setConnectionHandle(null);
        // Statements and result sets made through this handle are not closed here; they stay on
        // the physical connection.
        pooled.handleClosed(this);
    }

    public void commit()
        throws SQLException
    {
        physical().commit();
    }

    public Array createArrayOf(String typeName, Object[] elements)
        throws SQLException
    {
        // unsupportedMethod always throws; this return and the ones like it only satisfy the
        // compiler.
        jdbcDatabaseMetaData.unsupportedMethod("createArrayOf");
        return null;
    }

    public Blob createBlob()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createBlob");
        return null;
    }

    public Clob createClob()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createClob");
        return null;
    }

    public NClob createNClob()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createNClob");
        return null;
    }

    public SQLXML createSQLXML()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createSQLXML");
        return null;
    }

    public Statement createStatement()
        throws SQLException
    {
        return physical().createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        return physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return physical().createStatement(resultSetType, resultSetConcurrency);
    }

    public Struct createStruct(String typeName, Object[] attributes)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("createStruct");
        return null;
    }

    public boolean getAutoCommit()
        throws SQLException
    {
        return physical().getAutoCommit();
    }

    public String getCatalog()
        throws SQLException
    {
        return physical().getCatalog();
    }

    public Properties getClientInfo()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfo");
        return null;
    }

    public String getClientInfo(String name)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfo");
        return null;
    }

    public int getHoldability()
        throws SQLException
    {
        return physical().getHoldability();
    }

    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        return physical().getMetaData();
    }

    public int getNetworkTimeout()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNetworkTimeout");
        return 0;
    }

    public String getSchema()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSchema");
        return null;
    }

    public int getTransactionIsolation()
        throws SQLException
    {
        return physical().getTransactionIsolation();
    }

    public Map<String,Class<?>> getTypeMap()
        throws SQLException
    {
        return physical().getTypeMap();
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        return physical().getWarnings();
    }

    public boolean isClosed()
        throws SQLException
    {
        // Reports the handle only; closing it does not close the physical connection.
        return closed;
    }

    public boolean isReadOnly()
        throws SQLException
    {
        return physical().isReadOnly();
    }

    public boolean isValid(int timeout)
        throws SQLException
    {
        // Always throws rather than answering false, so a caller cannot use it to test the
        // connection.
        jdbcDatabaseMetaData.unsupportedMethod("isValid");
        return false;
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public String nativeSQL(String name)
        throws SQLException
    {
        return physical().nativeSQL(name);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability)
        throws SQLException
    {
        return physical().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return physical().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String name)
        throws SQLException
    {
        return physical().prepareCall(name);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException
    {
        return physical().prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException
    {
        return physical().prepareStatement(sql, columnNames);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        return physical().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return physical().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        return physical().prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String name)
        throws SQLException
    {
        return physical().prepareStatement(name);
    }

    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        physical().releaseSavepoint(savepoint);
    }

    public void rollback()
        throws SQLException
    {
        physical().rollback();
    }

    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        physical().rollback(savepoint);
    }

    public void setAutoCommit(boolean flag)
        throws SQLException
    {
        physical().setAutoCommit(flag);
    }

    public void setCatalog(String name)
        throws SQLException
    {
        physical().setCatalog(name);
    }

    public void setClientInfo(String name, String value)
        throws SQLClientInfoException
    {
        try
        {
            jdbcDatabaseMetaData.unsupportedMethod("setClientInfo");
        }
        catch (SQLException e)
        {
            // The interface lets this method throw only SQLClientInfoException, so the error is
            // rewrapped with its message, state and code, and no failed properties are listed
            // (null).
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setClientInfo(Properties properties)
        throws SQLClientInfoException
    {
        try
        {
            jdbcDatabaseMetaData.unsupportedMethod("setClientInfo");
        }
        catch (SQLException e)
        {
            // Rewrapped for the same reason as in the other setClientInfo.
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setHoldability(int holdability)
        throws SQLException
    {
        physical().setHoldability(holdability);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNetworkTimeout");
    }

    public void setReadOnly(boolean flag)
        throws SQLException
    {
        physical().setReadOnly(flag);
    }

    public Savepoint setSavepoint()
        throws SQLException
    {
        return physical().setSavepoint();
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        return physical().setSavepoint(name);
    }

    public void setSchema(String schema)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setSchema");
    }

    public void setTransactionIsolation(int level)
        throws SQLException
    {
        physical().setTransactionIsolation(level);
    }

    public void setTypeMap(Map<String,Class<?>> map)
        throws SQLException
    {
        physical().setTypeMap(map);
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
