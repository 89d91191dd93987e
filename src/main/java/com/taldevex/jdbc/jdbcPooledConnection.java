package com.taldevex.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

// Pooled physical connection; hands out connection handles and reports their close to its listeners.
public class jdbcPooledConnection implements PooledConnection
{
    /**
     * The physical connection, opened by the constructor.
     */
    protected Connection m_Connection;

    public jdbcPooledConnection(String url, String user, String password)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Connection getPhysicalConnection()
    {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Makes an idle pooled connection ready to be handed out again.
     */
    public void prepareForReuse()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Fails when this pooled connection is closed or its physical connection is no longer valid.
     */
    protected void validate()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addStatementEventListener(StatementEventListener listener)
    {
        // Statement events are not supported and none are ever sent; the method cannot throw.
    }

    public void close()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Connection getConnection()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void removeStatementEventListener(StatementEventListener listener)
    {
        // Statement events are not supported and none are ever sent; the method cannot throw.
    }
}
