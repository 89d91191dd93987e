package com.taldevex.jdbc;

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
    /**
     * The pooled physical connection this handle works on.
     */
    public jdbcConnection getPhysicalConnection()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void abort(Executor executor)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("abort");
    }

    public void clearWarnings()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void commit()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Array createArrayOf(String typeName, Object[] elements)
        throws SQLException
    {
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
        throw new UnsupportedOperationException("gap");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public String getCatalog()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public Map<String,Class<?>> getTypeMap()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isClosed()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReadOnly()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isValid(int timeout)
        throws SQLException
    {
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
        throw new UnsupportedOperationException("gap");
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public CallableStatement prepareCall(String name)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public PreparedStatement prepareStatement(String name)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void rollback()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setAutoCommit(boolean flag)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setCatalog(String name)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
        }
    }

    public void setHoldability(int holdability)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setNetworkTimeout(Executor executor, int milliseconds)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNetworkTimeout");
    }

    public void setReadOnly(boolean flag)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Savepoint setSavepoint()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSchema(String schema)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setSchema");
    }

    public void setTransactionIsolation(int level)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTypeMap(Map<String,Class<?>> map)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
