/*
 * Registers an instance of itself with DriverManager when the class loads, then passes each
 * connection request on to one of four delegate drivers. On first use, acceptsURL loads the
 * delegates by reflection. It then asks them in a fixed order and stores the first one that
 * accepts the URL in the static selectedDriver. connect calls acceptsURL before openConnection,
 * which relies on that stored choice. The static block also sets m_isJDBC30 by probing for
 * java.sql.Savepoint.
 */
package com.taldevex.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class is the universal PointBase Driver.
 */

public class jdbcUniversalDriver
	implements Driver, jdbcInfoDriver
{
	// private instance data
	private String url;
	private Properties connectionProperties;
	/**
	 * Cleared by loadDrivers after every delegate class has been tried, so the reflective loading
	 * runs once per instance.
	 */
	private boolean driversNotLoaded = true;

	private static Driver mobileDriver = null;
	private static Driver jdbcDriver = null;
	private static Driver netDriver = null;
	private static Driver embeddedDriver = null;
	/**
	 * Static, so it is shared by all instances and holds whichever delegate accepted the most
	 * recent URL; openConnection connects through it.
	 */
	private static Driver selectedDriver = null;
	
	public boolean m_bServerStarted = false;	

	public static boolean m_isJDBC30 = false;

	//저장점 기능이 있는지 검사
	static
	{
		try
		{	
			DriverManager.registerDriver(new jdbcUniversalDriver());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		// Savepoint exists only from JDBC 3.0 on, so finding the class marks the runtime as at
		// least that level.
		try
		{
			Class.forName("java.sql.Savepoint");
			m_isJDBC30 = true;
		}
		catch(Exception e)
		{
			m_isJDBC30 = false;
		}
	}

	//DriverManager.getConnection함수에 의해 전에 호출한다.
	public synchronized Connection connect(
		String url,
		Properties info)
		throws SQLException
	{
		// remember the url and properties
		this.url = url;
		this.connectionProperties = info;

		// Returning null, as the Driver contract asks, lets DriverManager try its other registered
		// drivers.
		if (!acceptsURL(url)) //url이 지원가능한 주소인지 검사.
			return null;

		//커넥션을 열어준다.
		return openConnection(
			url,
			info.getProperty("user"),
			info.getProperty("password"),
			this);
	}

	public synchronized boolean acceptsURL(String url) throws SQLException
	{
		try
		{
			//한번도 콜되지 않았으면, 드라이버를 로드한다.
			if (driversNotLoaded)
				loadDrivers();

			//임베디드 드라이버
			if ((embeddedDriver != null) && embeddedDriver.acceptsURL(url))
			{
				selectedDriver = embeddedDriver;
				return true;
			}
			//JDBC 드라이버 
			else if ((jdbcDriver != null) && jdbcDriver.acceptsURL(url)) 	
			{
				selectedDriver = jdbcDriver;
				return true;
			}
			//네트워크 드라이버 
			else if ((netDriver != null) && netDriver.acceptsURL(url)) 	
			{
				selectedDriver = netDriver;
				return true;
			}
			//모바일 드라이버 
			else if (((mobileDriver != null) && mobileDriver.acceptsURL(url)))
			{
				selectedDriver = mobileDriver;
				return true;
			}

			return false;
		}
		catch (Exception e)
		{ 
			// Any exception, including one from a delegate's acceptsURL, becomes a non-match
			// instead of being thrown.
			e.printStackTrace();
			return false; 
		}
	}

	public synchronized DriverPropertyInfo[] getPropertyInfo(
		String url,
		Properties info)
		throws SQLException
	{
		return new DriverPropertyInfo[0];

	}
	public synchronized int getMajorVersion()
	{
		return 5;
	}
	public int getMinorVersion()
	{
		return 4;
	}
	public boolean jdbcCompliant()
	{
		return true;
	}

	private synchronized Connection openConnection(
		String url,
		String user,
		String password,
		Driver driver)
		throws SQLException
	{
		// place user and password into connection properties
		Properties cp = new Properties();
		// Only user and password are forwarded; Properties rejects null values, hence the checks.
		if (user != null)
			cp.put("user", user);
		if (password != null)
			cp.put("password", password);

		return selectedDriver.connect(url, cp);
	}

	public String getURL()
	{ return this.url; }
	public Properties getProperties()
	{ return this.connectionProperties; }

	// load drivers only once
	private void loadDrivers()
	{
		if (!driversNotLoaded)
			return;
		// Each delegate loads in its own try, so one missing class leaves its field null without
		// blocking the others.
		try 
		{ 
			if (jdbcDriver == null)
				jdbcDriver =
				(
					Driver) Class
						.forName("com.taldevex.jdbc.jdbcDriver")
						.newInstance(); 
		}
		catch (Exception e) { }
		try
		{
			if (netDriver == null)
				netDriver =
				(
				Driver)
					Class
						.forName("com.taldevex.net.netJDBCDriver")
						.newInstance();
		}
		catch (Exception e) { }

		try { 
			if (embeddedDriver == null)
				embeddedDriver =
				(
					Driver) Class
						.forName("com.taldevex.jdbc.jdbcEmbeddedDriver")
						.newInstance(); 
			}
		catch (Exception e) { }
		try { 
			if (mobileDriver == null)
				mobileDriver =
				(
					Driver) Class
						.forName("com.taldevex.me.jdbc.jdbcDriver")
						.newInstance(); 
			}
		catch (Exception e) { }

		driversNotLoaded = false;
	}

	public Logger getParentLogger()
		throws SQLFeatureNotSupportedException
	{
		try
		{
			// The SQLException is rewrapped with the same message, state and code, because this
			// method may only declare SQLFeatureNotSupportedException.
			jdbcDatabaseMetaData.unsupportedMethod("getParentLogger");
		}
		catch (SQLException e)
		{
			throw new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
		}
		return null;
	}
}
