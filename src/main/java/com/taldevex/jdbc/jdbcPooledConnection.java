package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import javax.sql.ConnectionEvent;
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

    // ConnectionEventListener objects told when a handle closes
    private Vector listeners = new Vector();

    // the handle handed out last, while open
    private jdbcConnectionHandle handle;

    /**
     * Set once by close and never cleared. After that, validate refuses every use with 2003.
     */
    private boolean closed = false;

    public jdbcPooledConnection(String url, String user, String password)
        throws SQLException
    {
        // A null user or password is left out of the properties rather than set to an empty value.
        Properties info = new Properties();
        if (user != null)
        {
            info.setProperty("user", user);
        }
        if (password != null)
        {
            info.setProperty("password", password);
        }
        m_Connection = new jdbcUniversalDriver().connect(url, info);
    }

    public Connection getPhysicalConnection()
    {
        return m_Connection;
    }

    /**
     * Makes an idle pooled connection ready to be handed out again.
     */
    public void prepareForReuse()
        throws SQLException
    {
        // Checked first, so a closed or broken connection fails before its state is changed.
        validate();
        // a new user of the connection starts in auto-commit mode, with no warnings
        if (!m_Connection.getAutoCommit())
        {
            m_Connection.setAutoCommit(true);
        }
        m_Connection.clearWarnings();
    }

    /**
     * Fails when this pooled connection is closed or its physical connection is no longer valid.
     */
    protected void validate()
        throws SQLException
    {
        if (closed || m_Connection == null)
        {
            throw new dbexcpException(2003).getSQLException();
        }
        ((jdbcConnection) m_Connection).verifyConnection();
    }

    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        // Null, and a listener already present, are ignored, so each listener hears a given close
        // once.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
    }

    public void addStatementEventListener(StatementEventListener listener)
    {
        // Statement events are not supported and none are ever sent; the method cannot throw.
    }

    public void close()
        throws SQLException
    {
        if (closed)
        {
            return;
        }
        // Marked closed before the physical close, so a close that throws still leaves this pooled
        // connection closed.
        closed = true;
        // The handle is only forgotten, not closed, so no connectionClosed event is sent from
        // here.
        handle = null;
        m_Connection.close();
    }

    /**
     * A new handle on the physical connection; a handle handed out before is closed first.
     */
    public Connection getConnection()
        throws SQLException
    {
        validate();
        if (handle != null && !handle.isClosed())
        {
            jdbcConnectionHandle old = handle;
            // Cleared before the old handle closes, so the field never names a closed handle, even
            // if that close throws.
            handle = null;
            old.close();
        }
        jdbcConnection physical = (jdbcConnection) m_Connection;
        handle = new jdbcConnectionHandle(this, physical);
        physical.setConnectionHandle(handle);
        return handle;
    }

    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        listeners.removeElement(listener);
    }

    public void removeStatementEventListener(StatementEventListener listener)
    {
        // Statement events are not supported and none are ever sent; the method cannot throw.
    }

    // A handle was closed: the listeners hear that the connection may be reused.
    void handleClosed(jdbcConnectionHandle closedHandle)
    {
        // Only the current handle clears the field. A stale handle closing late leaves a newer one
        // in place.
        if (handle == closedHandle)
        {
            handle = null;
        }
        ConnectionEvent event = new ConnectionEvent(this);
        // Listeners are called on a copy, so one may remove itself or others during its callback
        // without entries being skipped.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++)
        {
            ((ConnectionEventListener) copy.elementAt(i)).connectionClosed(event);
        }
    }
}
