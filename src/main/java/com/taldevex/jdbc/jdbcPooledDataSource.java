/*
 * A serializable JDBC data source that holds connection settings given through its setters and
 * hands out connections. getConnection sends a request to a local pool manager when no server name
 * is set, and to a network pool driver built from this object otherwise. getReference exports the
 * settings as a JNDI Reference whose factory class name is the class name plus "Factory". The
 * logging, login-timeout and wrapper methods do no real work.
 */
package com.taldevex.jdbc;

import com.taldevex.net.netJDBCPoolDriver;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class jdbcPooledDataSource
	implements DataSource,Referenceable,Serializable
{
    /**
     * Starts at 1 and is written to the Reference as "Version"; only same-package code can change
     * it, through setVersion.
     */
    private int version = 1;
	private String databaseName;
	private String description;
	private String user;
	private String password;
	private String serverName;
	private int portNumber;
	private String dbIni;
    private int poolSize;
	/**
	 * Being transient, this is null after deserialization, so getReference sets it again from the
	 * class name before building the Reference.
	 */
	private transient String referenceClassName = "com.taldevex.jdbc.jdbcPooledDataSource";
	
    public String getDatabaseName()
    {
        return databaseName;
    }
    
    /**
     * The chosen path receives null user and password, not the values stored in this object.
     */
    public Connection getConnection()
        throws SQLException
    {
        return getConnection(null,null);
    }
    
    public Connection getConnection(String user, String password)
        throws SQLException
    {
        // Only serverName decides the route: null goes to the local pool manager with this data
        // source, and any other value, even an empty string, goes to the network driver.
        if (getServerName()==null)
            return jdbcConnPoolManager.getConnection(this,user,password);
        else 
            return new netJDBCPoolDriver(this).getConnection(user,password);
    }

    public String getDbIni()
    {
        return dbIni;
    }    

    /**
     * Stays 0 because setLoginTimeout discards its argument.
     */
    public int getLoginTimeout()
    {
        // We don't implement this so just return 0
        return 0;
    }

	public PrintWriter getLogWriter ()
	{
		// We don't implement this so just return null
		return null;
	}
    
    public String getPassword()
    {
        return password;
    }

    public int getPoolSize()
    {
        return poolSize;
    }

    public int getPortNumber()
    {
        return portNumber;
    }

    public final Reference getReference()
	{
		try
		{
			if (referenceClassName == null)
				referenceClassName = jdbcPooledDataSource.class.getName();
			// The factory name is built by appending, e.g.
			// "com.taldevex.jdbc.jdbcPooledDataSource" becomes
			// "com.taldevex.jdbc.jdbcPooledDataSourceFactory".
			Reference ref = new Reference(referenceClassName,
				referenceClassName + "Factory",null);
			// Version, port number and pool size are always stored. The other addresses are added
			// only when non-null, so a factory must treat a missing address as unset.
			ref.add(new StringRefAddr("Version",
				new Integer(version).toString()));
			if (getDatabaseName() != null)
				ref.add(new StringRefAddr("DatabaseName",databaseName));
			if (description != null)
				ref.add(new StringRefAddr("Description",description));
			if (user != null)
				ref.add(new StringRefAddr("User",user));
			if (password != null)
				ref.add(new StringRefAddr("Password",password));
			if (serverName != null)
				ref.add(new StringRefAddr("ServerName",serverName));
			ref.add(new StringRefAddr("PortNumber",
				new Integer(portNumber).toString()));
			ref.add(new StringRefAddr("PoolSize",
				new Integer(poolSize).toString()));
			if (dbIni != null)
				ref.add(new StringRefAddr("DbIni",dbIni));
			return ref;
		}
		catch (Exception e) 
		{
			// Any failure while building the Reference prints the exception and ends the JVM with
			// status 1, so callers never see an exception from this method.
			System.out.println(" Exception in jdbcPooledDataSource.getReference : "+e);
			System.exit(1);
		}
		return null;
	}    

    public String getServerName()
    {
        return serverName;
    }

    public String getUser()
    {
        return user;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public void setDbIni(String dbIni)
    {
        this.dbIni = dbIni;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * The value is ignored.
     */
    public void setLoginTimeout(int i)
    {
    }
	
	public void setLogWriter (PrintWriter printWriter)
	{
		// Not implemented
	}    

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPoolSize(int poolSize)
    {
        this.poolSize = poolSize;    
    }

    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;    
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;    
    }

    public void setUser(String user)
    {
        this.user = user;    
    }

    void setVersion(int version)
    {
        this.version = version;    
    }

    public Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        try
        {
            // If unsupportedMethod throws, its message, SQL state and error code are copied into a
            // SQLFeatureNotSupportedException. If it returns normally, null is returned.
            jdbcDatabaseMetaData.unsupportedMethod("getParentLogger");
        }
        catch (SQLException e)
        {
            throw new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
        }
        return null;
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        // Returns false only if unsupportedMethod returns without throwing.
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
