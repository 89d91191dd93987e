/*
 * Carries a SQL error code, SQLSTATE and message. Most constructors look the code up in a static
 * table built from sqlMessageTable rows, which hold the code, the state and a MessageFormat
 * pattern, and then fill in the pattern's arguments. The four-argument constructor takes the
 * message and state directly. getSQLException converts the result to a JDBC SQLException and,
 * outside client mode, logs it to the debug log.
 */
package com.taldevex.dbexcp;

import com.taldevex.dbga.dbgaCommonConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlMessageTable;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class dbexcpException extends Exception implements dbexcpConstants, dbgaCommonConstants
{
	private String sqlMessage;
    private String sqlState;
    private int    errorCode;
	private static Hashtable errorTable = new Hashtable();
	private static boolean clientMode = true;

	static
	{
		// load the Error messages from the sqlMessageTable.m_SQLMessages.
		for(int i=0;i< sqlMessageTable.m_SQLMessages.length; i++)
		{
			errorTable.put( sqlMessageTable.m_SQLMessages[i][0], sqlMessageTable.m_SQLMessages[i]);
		}

		// clientMode stays true unless the session manager reports an embedded or server setup,
		// and any exception here leaves it true.
		try
		{
			Class.forName("com.taldevex.session.sessionManager");
			if(sessionManager.getSessionManager().getNewEmbeddedFlag()||
			   sessionManager.getSessionManager().getServerFlag())
				clientMode = false;
		}
		catch (Exception e) // ignore in client mode.
		{}
	}

	/**
	 * The message is filled with an empty argument, and the Exception text is the code as a
	 * string.
	 */
	public dbexcpException(int errorCode)
	{
		super(String.valueOf(errorCode));
		loadErrorMessage(errorCode,new Object[]{""});
	}

	public dbexcpException(int errorCode, String arg)
	{
		super(String.valueOf(errorCode));
		loadErrorMessage(errorCode,new Object[]{arg});
	}

	public dbexcpException(int errorCode, Object[] messageArgs)
	{
		super(String.valueOf(errorCode));
		loadErrorMessage(errorCode,messageArgs);
	}

    /**
     * Both strings are trimmed, so they must not be null, and the vendor code becomes the stored
     * errorCode.
     */
    public dbexcpException(int errorCode, String sqlMessage, String sqlState,
		int vendorCode)
	{
		super(String.valueOf(vendorCode));
		this.errorCode = vendorCode;
		this.sqlMessage = sqlMessage.trim();
		this.sqlState = sqlState.trim();
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getSQLMessage()
	{
		return sqlMessage;
	}

	public String getSQLState()
	{
			return sqlState;
	}

	/**
	 * Logging happens only outside client mode, when a current database exists and its debug.log
	 * setting is on.
	 */
	public SQLException getSQLException()
	{
		// in client mode skip the debug log check
		if (!clientMode &&
			sessionManager.getSessionManager().
				getCurrentDatabase() != null
			&&
			sessionManager.getSessionManager().
				getCurrentDatabase().getDbProps().
				getBooleanValue("debug.log"))
		{
			// NEED to log it.
			sessionManager.getSessionManager().
				printDebugInfo(
				"   EXCEPTION: " + getErrorCode() + " " +
				getSQLMessage());
		}
		return new SQLException(sqlMessage,sqlState,errorCode);
	}

	/**
	 * For a code missing from the table no field gets set, so this returns "0: null".
	 */
	public String toString()
	{
		return getErrorCode() + ": " + getSQLMessage();
	}

	private void loadErrorMessage(int errorCode, Object[] args)
    {
		Object[] obj=(Object[])errorTable.get(new Integer(errorCode));

		if (obj == null)
		{
			System.out.println("INTERNAL ERROR: Unable to find Error Code: " +
								errorCode + " In Error Table.");
			return;

		}
		this.errorCode = errorCode;
		this.sqlState  = (String)obj[1];
		String sqlMessageFomat =(String)obj[2];
		// Arguments fill the pattern's numbered placeholders in order, so with {"T1"} the first
		// placeholder becomes T1.
		this.sqlMessage= MessageFormat.format(sqlMessageFomat,args);
    }

	private String extractToken(String inputStr)
	{
		StringTokenizer st = new StringTokenizer(inputStr,",",false);
		st.nextToken();
		String outStr=null;
		outStr=st.nextToken();
		return outStr;
	}

	private void printStackDebug()
	{
		try
		{
			throw new Exception();
		}
		catch(Exception e)
		{
			System.out.println("dbexcpEx ");
			e.printStackTrace();
		}
	}

}
