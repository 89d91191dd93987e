package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiStatement;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.session.sessionManager;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * m_CursorType packs three fields into one int. The low nibble is the type (0x01 forward-only,
 * 0x02 scroll-insensitive, 0x04 scroll-sensitive), 0xf0 is concurrency (0x10 read-only, 0x20
 * updatable) and 0xf00 is holdability (0x100 close at commit, 0x200 hold). Example: forward-only,
 * read-only, holding = 0x211.
 */
public class jdbcStatement extends jdbcObject implements Statement
{
	/*
	 * Values for the auto-generated keys flag.
	 */
	public static final	int RETURN_GENERATED_KEYS = 0x00000001;
	public static final	int NO_GENERATED_KEYS	 = 0x00000002;

	protected apiStatement		m_apiStatement;
	protected apiConnection		m_apiConnection;
	protected jdbcConnection		m_jdbcConnection;
	protected ResultSet[]		m_ResultSets = null;
	protected int				m_ResultSetIndex = -1;
	protected boolean			m_bClosed = false;
	protected int				m_rowCount;
	protected String		   	m_sql = null;
	protected boolean		   	m_EscapeProcessing = true;
	protected int				m_CursorType;
	protected int				m_FetchSize;
	protected int				m_FetchDirection;
	protected int				m_max_rows = 0;
	protected int				m_queryTimeout = 0;
	private jdbcConnection		ownerConnection;
	private int					maxFieldSize = 0;
	private int					blockCount = 0;
	private int					statementNumber;
	private int                 resultSetNumber;
	private Vector	   			batchCommands;
	private static final int	MODE_DEFAULT = 0, MODE_FIRST = 1, MODE_SECOND = 2;

    public jdbcStatement()
    {
    }
    
    public jdbcStatement(jdbcConnection jdbcConnection, int number)
        throws SQLException
    {
		try
		{
			m_rowCount = 0;
			m_apiStatement = null;
			m_apiConnection = jdbcConnection.getApiConnection();

			// default cursor type: forward only, read only, plus holdability
			m_CursorType = 0x11 | (
				m_apiConnection.getCursorHoldAcrossCommit()
					? 0x200 : 0x100);

			statementNumber = number;
			m_jdbcConnection = jdbcConnection;

			// The current result set index starts at 0, not -1, so getResultSet indexes the array
			// directly once results exist.
			resetResultSetIndex();

			statementNumber = m_jdbcConnection.getNextStmtSeqNum();
			batchCommands = new Vector();

			// Fetch size starts at the connection's block size. Direction 1 is this class's
			// internal code for forward.
			m_FetchSize = m_apiConnection.getFetchBlockSize();
			m_FetchDirection = 1;
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
    }

	/**
	 * syntactic sugar for Result set constructor.
	 */
    public jdbcStatement(jdbcConnection jdbcConnection, int number,
        int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        this(jdbcConnection, number, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);

		// A database-wide holdAcrossCommit property overrides the CLOSE_CURSORS_AT_COMMIT passed
		// above. Masking with 0xff clears the holdability bits (0x100) before 0x200 is set, so
		// both bits are never on together.
		if (sessionManager.getCurrentDatabase().getDbProps().getBooleanValue("cursor.holdAcrossCommit"))
		{
			m_CursorType &= 0xff;
			m_CursorType |= 0x200;
		}
    }

    /**
	 * New constructor for jdbcStatement.
	 *
	 * @params jdbcConnection The connection on which this Statement works.
	 * @params resultSetType Indication if the result set is scrollable.
	 * @params resultSetConcurrency Indication if the result set is updateable.
	 * @params resultSetHoldability Indication if a result set is closed on a commit.
	 *
	 * @exception SQLException
	 */
    public jdbcStatement(jdbcConnection jdbcConnection, int number,
        int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        this(jdbcConnection, number);

		// Reset before OR-ing in the requested flags, so the default chosen by the delegated
		// constructor does not leak through.
		m_CursorType = 0;

		try
		{
			// Get cursor type
			switch (resultSetType)
			{
				case ResultSet.TYPE_FORWARD_ONLY:
					m_CursorType |= 0x01;
					break;
				case ResultSet.TYPE_SCROLL_INSENSITIVE:
					m_CursorType |= 0x02;
					break;
				case ResultSet.TYPE_SCROLL_SENSITIVE:
					m_CursorType |= 0x04;
					break;
				default:
					throw new dbexcpException(25017,
						new Integer(resultSetType).toString());
			}

			// Get cursor concurrency
			switch (resultSetConcurrency)
			{
				case ResultSet.CONCUR_READ_ONLY:
					m_CursorType |= 0x10;
					break;
				case ResultSet.CONCUR_UPDATABLE:
					m_CursorType |= 0x20;
					break;
				default:
					throw new dbexcpException(25018,
						new Integer(resultSetConcurrency).toString());
			}

			// Get cursor holdability
			switch (resultSetHoldability)
			{
				case ResultSet.HOLD_CURSORS_OVER_COMMIT:
					m_CursorType |= 0x200;
					break;
				case ResultSet.CLOSE_CURSORS_AT_COMMIT:
					m_CursorType |= 0x100;
					break;
				default:
					throw new dbexcpException(25018,
						new Integer(resultSetHoldability).toString());
			}

		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * Execute the given SQL command.
	 *
	 * @param command The SQL command.
	 *
	 * @return                 ResultSet.
	 *
	 * @exception SQLException
	 */

	public ResultSet executeQuery(
		String command)
		throws SQLException
	{
		executeInternal(command, 1, NO_GENERATED_KEYS);
		return(getResultSet());
	}

	/**
	 * Do the work for execute() and executeQuery().
	 *
	 * @params command The SQL command.
	 * @params sessionApiCommandFlags 0: any command, 1: a result set is required, 2: no result set is allowed.
	 * @params autoGenKeys Whether generated keys should be returned.
	 * @return  Whether a ResultSet exists.
	 *
	 * @exception SQLException
	 */

	private boolean executeInternal(String command, int sessionApiCommandFlags, int autoGenKeys)
		throws SQLException
	{
		try
		{
			validate();
			m_apiConnection.clearWarnings();

			// Earlier result sets are closed before the api statement is reused or released, so
			// they never read from a recompiled statement.
			closeResultSets();
			m_sql = command;

			if (m_apiStatement != null) m_apiStatement.releaseResources();
			else
			{
				m_apiStatement = m_apiConnection.createStatement();
				// The timeout is pushed only when the api statement is created; later changes
				// reach it through setQueryTimeout.
				m_apiStatement.setQueryTimeout(m_queryTimeout);
			}
			if (isDebugLogEnabled()) printDebugInfo(" execute \" " + m_sql + " \" ");

			// if escape option is true, then parse for possible escape syntax
			if (m_EscapeProcessing == true)
			{
				String sql = jdbcParser.parseEscapeSyntax(m_sql);
				m_apiStatement.compile(sql);
			}
			else
			{
				m_apiStatement.compile(m_sql);
			}

			// Determine if a result set will be produced *before* executing the command.
			// must call this method after the command is compiled
			boolean bResultSetExist = m_apiStatement.isResultSetExist();
			// Flag 1 (executeQuery) requires a result set and flag 2 (executeUpdate) forbids one;
			// 0 accepts either. The check runs before execute, so a rejected command never runs.
			switch (sessionApiCommandFlags)
			{
				case 1:
					if(!bResultSetExist)
						throw new dbexcpException(86034);
					break;

				case 2:
					if(bResultSetExist)
						throw new dbexcpException(86006);
					break;
			}

			m_apiStatement.setReturnGeneratedKeys(autoGenKeys);

			// Only reverse fetch (direction code 2) is passed to the engine, as a boolean.
			m_apiStatement.execute(m_CursorType, m_FetchDirection == 2, m_max_rows);

			// Generate any ResultSet Objects required.

			boolean bResultSetAvailable = false;

			// If the database is being shut down, no results are built and this statement is
			// marked closed.
			if (!(sessionManager.getCurrentDatabase().isShutdownCalled()))
			{
				bResultSetAvailable = processResults();
			}
			else
			{
				m_bClosed = true;				
			}
			
			if (sessionManager.getSessionManager().getNewEmbeddedFlag() && !(sessionManager.getSessionManager()).getServerFlag())
			{
				// control row counts are not checked in new embedded mode without a server
			}
			else
			{
				// These two special row counts are turned into exceptions, except in embedded mode
				// without a server.
				if (m_rowCount == -1000)
				{
					throw new dbexcpException(90000);
				}
				else
				{
					if (m_rowCount == -1001)
					{
						throw new dbexcpException(90001);
					}
				}
			}

			return (bResultSetAvailable);
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * execute an update command.
	 *
	 * @params command  The SQL command.
	 *
	 * @return   The rowcount.
	 *
	 * @exception SQLException
	 */

	public int executeUpdate(String command)
		throws SQLException
	{
		executeInternal(command, 2, NO_GENERATED_KEYS);

		return (m_rowCount);
	}

	public int executeUpdate(String command,int jdbcGeneratedKeys)
		throws SQLException
	{
		executeInternal(command, 2, jdbcGeneratedKeys);

		return (m_rowCount);
	}    

	/**
	 * execute any SQL command.  This method is for SQL commands that might return multiple ResultSets.
	 *
	 * @params command  The SQL command.
	 *
	 * @return   Whether a ResultSet exists.
	 *
	 * @exception SQLException
	 */

	public boolean execute(String command)
		throws SQLException
	{
		executeInternal(command, 0, NO_GENERATED_KEYS);

		return(getResultSet() != null);
	}

	public boolean execute(String command,int jdbcGeneratedKeys)
		throws SQLException
	{
		executeInternal(command, 0, jdbcGeneratedKeys);

		return(getResultSet() != null);
	}
    
	/**
	 * Execute the batched commands.
	 *
	 * @return   The update count of each command.
	 *
	 * @exception BatchUpdateException
	 */

	public int[] executeBatch() 
        throws BatchUpdateException
    { 
		int[] updateCounts = null;

		int counter = 0;

		try {
			try
			{
				validate();

				// Create an updateCount array as large as the batch vector
				updateCounts = new int[batchCommands.size()];

				// For each batchCommand in the vector, execute and record the result in the updateCounts array
				for (Enumeration e = batchCommands.elements(); e.hasMoreElements();)
				{
					String command = (String) e.nextElement();

					// Any command starting with SELECT, after trimming and ignoring case, is
					// rejected before it runs. Commands before it keep their effects.
					if (command.toUpperCase().trim().startsWith("SELECT"))
						throw new dbexcpException(86006);

					// Each command goes through executeUpdate, so each one also closes the
					// previous command's results and resets the row count.
					updateCounts[counter] = executeUpdate(command);
					counter++;
				}
				return updateCounts;
			}
			catch (dbexcpException e)
			{
				throw e.getSQLException();
			}
		}
		catch (SQLException e)
		{
			// The exception carries the counts of the commands that finished. Example: if the
			// third of five fails, the array holds two counts. If validation fails first, counter
			// is 0 and the array is empty.
			int[] temp = new int[counter];
			for (int i = 0; i< temp.length; i++)
				temp[i] = updateCounts[i];
				
			throw new BatchUpdateException(e.getMessage(),e.getSQLState(),e.getErrorCode(),temp);
		}
		finally
		{
			// The batch is emptied whether it succeeded or failed, so a retry must add its
			// commands again.
			batchCommands.removeAllElements();
		}
	}

	/**
	 * Close the statement.
	 *
	 * @exception SQLException
	 */

	public void close()
		throws SQLException
	{
		try
		{
			// A statement that was never executed has no api statement, so closing it does nothing
			// here.
			if (!m_bClosed && m_apiStatement != null)
			{
				if (!m_apiStatement.isClosed())
				{
					m_apiConnection.isConnectionValid();

					if (isDebugLogEnabled())
						printDebugInfo(" Close Statement. ");

					closeResultSets();
					m_apiStatement.close();
					releaseState(); //close resources
				}
				else
				{
					// The engine already closed the api statement, so only the JDBC-side result
					// sets are closed and the statement is marked closed.
					closeResultSets();
					m_bClosed = true;
				}

				// Remove statement object from Connection object.  (It might not be
				// there if the Connection is closed.  In that case, this method call
				// does no harm).

				unregisterFromOwner();
			}
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * Get current ResultSet.
	 *
	 * @return                 ResultSet or null.
	 */

	public ResultSet getResultSet()
    {
		if (m_ResultSets == null || m_ResultSetIndex >= m_ResultSets.length)
        {
			return(null);
		}
        
		// getMoreResults advances m_ResultSetIndex and may move it past the last result set.
		return(m_ResultSets[m_ResultSetIndex]);
	}

	/**
	 * get update count.
	 *
	 * @return                 The update count, or -1 if there is no updatecount (or the next item is a ResultSet).
	 *
	 * @exception SQLException
	 */

	public int getUpdateCount()
		throws SQLException
	{
		return m_rowCount;
	}

	/**
	 * Moves to the next ResultSet, closing the current one.
	 * The update count is reset to -1.
	 *
	 * @return                 Whether there is another ResultSet.
	 *
	 * @exception SQLException
	 */

	public boolean getMoreResults()
		throws SQLException
	{
		boolean result = false;

		if (m_ResultSets != null)
		{
			// Advances to the next result set, closes the previous one and tells the engine to
			// move on as well.
			m_ResultSetIndex++;
			result = (m_ResultSetIndex < m_ResultSets.length);
			if (m_ResultSetIndex - 1 < m_ResultSets.length)
			{
				m_ResultSets[m_ResultSetIndex - 1].close();
				m_apiStatement.getMoreResults();
			}
		}

		// Update count is reset to -1 as JDBC expects after moving results, even when there are no
		// result sets.
		m_rowCount = -1;

		return result;
	}

	/**
	 * Get maximum field size.
	 *
	 * @return                 Current maximum field size.
	 *
	 * @exception SQLException
	 */

	public int getMaxFieldSize()
		throws SQLException
	{
		return(maxFieldSize);
	}

	/**
	 * Set maximum field size.
	 *
	 * @params max  New maximum field size.
	 *
	 * @exception SQLException
	 */

	public void setMaxFieldSize(int max)
		throws SQLException
	{
		try
		{
			validate();

			// Zero is accepted and means no limit; only negative values are rejected.
			if (max < 0)
				throw new dbexcpException(86033,
                    Integer.toString(max));
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
		maxFieldSize = max;
	}

	/**
	 * Get maximum number of rows.
	 *
	 * @return                 Maximum number of rows.
	 *
	 * @exception SQLException
	 */

	public int getMaxRows()
		throws SQLException
	{
		return(m_max_rows);
	}

	/**
	 * Set maximum number of rows.
	 *
	 * @params max  New maximum number of rows.
	 *
	 * @exception SQLException
	 */

	public void setMaxRows(int max)
		throws SQLException
	{
		try
		{
			validate();

			if (max < 0)
			{
				throw new dbexcpException(86032,
                    Integer.toString(max));
			}
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
		m_max_rows = max;
	}

	/**
	 * Set escape processing status flag.
	 *
	 * @params flag  Escape processing status.
	 *
	 * @exception SQLException
	 */

	public void setEscapeProcessing(boolean flag)
		throws SQLException
	{
		m_EscapeProcessing = flag;
	}

	/**
	 * Get the query timeout limit.
	 *
	 * @return                 The query timeout limit.
	 *
	 * @exception SQLException
	 */

	public int getQueryTimeout()
		throws SQLException
	{
		return(m_queryTimeout);
	}

	/**
	 * Set the query timeout limit.
	 *
	 * @params value  New query timeout limit.
	 *
	 * @exception SQLException
	 */

	public void setQueryTimeout(int value)
		throws SQLException
	{
		try
		{
			validate();

			if (value < 0)
			{
				throw new dbexcpException(86035,
                    Integer.toString(value));
			}
			m_queryTimeout = value;

			// Also applied to an existing api statement, so the change affects the next execution.
			if (m_apiStatement != null) m_apiStatement.setQueryTimeout(value);
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * Cancel the current operation.
	 *
	 * @exception SQLException
	 */

	public void cancel()
		throws SQLException
	{
		try
		{
			validate();

			if (m_apiStatement != null)
			{
				if (isDebugLogEnabled())
					printDebugInfo(" Cancel");

				m_apiStatement.cancel();
			}
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * Get Warning message if any.
	 *
	 * @return                 SqlWarning or null if there has been no warnings.
	 *
	 * @exception SQLException
	 */

	final public SQLWarning getWarnings()
		throws SQLException
	{
		try
		{
			return m_apiConnection.getWarnings();
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * Clear warnings.
	 *
	 * @exception SQLException
	 */
	final public void clearWarnings()
		throws SQLException
	{
		m_apiConnection.clearWarnings();
	}

	/**
	 * Not supported.
	 *
	 * @params name
	 *
	 * @exception SQLException
	 */

	public void setCursorName(String name)
		throws SQLException
	{
		try
		{
			validate();
			throw new dbexcpException(86009,new Object[]{"setCursorName"});
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	// Implementation of new JDBC 2.0 Statement interface methods

	public void addBatch(String command)
        throws SQLException
    { 
		batchCommands.addElement(command);
    }

	public void clearBatch()
        throws SQLException
    { 
		batchCommands.removeAllElements();
    }

	public Connection getConnection()
        throws SQLException
    { 
		return m_jdbcConnection; 
    }

	jdbcConnection getJdbcConnection() 
	{ 
		return m_jdbcConnection; 
	}

	public int getResultSetConcurrency()
        throws SQLException
    { 
		switch (m_CursorType & 0xf0)
		{
			case 0x20:
				return ResultSet.CONCUR_UPDATABLE;
			default:
				return ResultSet.CONCUR_READ_ONLY;
		}

    }

	public int getResultSetType()
        throws SQLException
    { 
		switch (m_CursorType & 0xf)
		{
			case 0x02:
				return ResultSet.TYPE_SCROLL_INSENSITIVE;

			case 0x04:
				return ResultSet.TYPE_SCROLL_SENSITIVE;

			default:
				return ResultSet.TYPE_FORWARD_ONLY;
		}
    }

	public int getFetchDirection() 
		throws SQLException
	{
		switch(m_FetchDirection)
		{
			case 2:
				return ResultSet.FETCH_REVERSE;

			case 4:
				return ResultSet.FETCH_UNKNOWN;

			default:
				return ResultSet.FETCH_FORWARD;
		}
	}

	public void setFetchDirection(int value) 
		throws SQLException
	{
		try
		{
			validate();

			switch(value)
			{
				case ResultSet.FETCH_FORWARD:
					m_FetchDirection = 1;
					break;

				case ResultSet.FETCH_REVERSE:
					// Reverse fetching is refused on a forward-only cursor (type nibble 0x01).
					if ((m_CursorType & 0xf) == 0x01)
						throw new dbexcpException(25019);

					m_FetchDirection = 2;
					break;

				case ResultSet.FETCH_UNKNOWN:
					m_FetchDirection = 4;
					break;

				default:
					throw new dbexcpException(25218);
			}
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	public int getFetchSize() 
		throws SQLException
	{
		return(m_FetchSize);
	}

	public void setFetchSize(int value) 
		throws SQLException
	{
		try
		{
			validate();

			if (value < 0)
				throw new dbexcpException(86031,new Object[]{new Integer(value)});

			// A fetch size of 0 means the connection's default block size, so the stored size is
			// never 0.
			m_FetchSize = (value > 0) ? value : m_apiConnection.getFetchBlockSize();
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}
    
    public ResultSet getGeneratedKeys()
        throws SQLException
    {
		try
		{
			validate();

			collxnVector v = m_apiStatement.getGeneratedKeys();

			jdbcTmpResultSet result = new jdbcTmpResultSet();
			// When no keys were generated, an empty result set is returned instead of null.
			if (v == null)
				return result;

			collxnVector colMeta = new collxnVector();
			// The result has one column, described by the identity column's metadata, and each key
			// is added as its string form.
			colMeta.addElement(m_apiStatement.getIdentityColumnMD());
			// Set metadata
			result.setMetaData(
				new jdbcResultSetMetaData( new apiResultHeader( colMeta ) ) );

			collxnIEnumerator enumerator = v.elements();

			while (enumerator.hasMoreElements())
			{
				dtNumber num = (dtNumber) enumerator.nextElement();
				Object[] temp = { num.toString() };
				result.appendRow(temp);
			}
			return(result);
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
    }

	/**
	 * Not supported.
	 **/ 
	public boolean getMoreResults(int current) 
		throws SQLException
	{
		jdbcDatabaseMetaData.notSupported("getMoreResults");
		return(false);
	}
    
	/**
	 * Not supported.
	 */ 
	public int executeUpdate(String sql, int[] columnIndexes)
		throws SQLException
	{
		jdbcDatabaseMetaData.notSupported("executeUpdate");
		return(-1);
	}
	/**
	 * Not supported.
	 */ 
	public int executeUpdate(String sql, String[] columnNames)
		throws SQLException
	{
		jdbcDatabaseMetaData.notSupported("executeUpdate");
		return(-1);
	}

	/**
	 * Not supported.
	 */ 
	public boolean execute(String sql, int[] columnIndexes)
		throws SQLException
	{
		jdbcDatabaseMetaData.notSupported("execute");
		return(false);
	}

	/**
	 * Not supported.
	 */ 
	public boolean execute(String sql, String[] columnNames)
		throws SQLException
	{
		jdbcDatabaseMetaData.notSupported("execute");
		return(false);
	}
	public int getResultSetHoldability() 
		throws SQLException
	{
		// Only the holdability bits are compared; anything other than 0x200 is reported as close
		// at commit.
		return ((m_CursorType & 0xf00) == 0x200
			? ResultSet.HOLD_CURSORS_OVER_COMMIT
			: ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}
	
    public apiStatement getApiStatement() { return m_apiStatement; }
    
    public String getCommand() { return m_sql; }
    
    
    
    /**
	 * Fetches a block of rows.
	 *
	 * @param fetchRows The rows are filled into this parameter.
	 * @param fetchMDs The meta data of the fetched rows.
     */
    
	public boolean fetchBlock(collxnVector fetchRows, collxnVector fetchMDs)
		throws dbexcpException
	{
		return(m_apiStatement.fetchBlock(fetchRows, fetchMDs));
	}
    
    /**
     * Returns the meta data.
     * 
     * @return API result header meta data.
	 */
	
	public apiResultHeader[] fetchMetaDataArray()
		throws dbexcpException
	{
		return(m_apiStatement.fetchMetaDataArray());
	}
    
    jdbcResultSetMetaData getResultSetMetaData() {return null; }
    
    int getStatementNumber() { return statementNumber; }
    
    void closeResultSet(int num)    
		throws dbexcpException    
    {
        if (m_apiStatement != null)
            m_apiStatement.rsClose(num);
    }
    
    int getCursorFlags() { return m_CursorType; }
    
    protected int getResultSetIndex() { return m_ResultSetIndex; }

	/**
	 * Examine the commandID and the result list and build the internal
	 * List of ResultSet Objects.  Return true if any Results are present,
	 * false otherwise.
	 */

	protected final boolean processResults()
		throws dbexcpException
	{
		int rscount = m_apiStatement.getResultSetCount();
        
		if (rscount == 0)
		{
			// A command without result sets reports the engine's row count. With result sets, the
			// count is -1, as JDBC defines for getUpdateCount.
			m_rowCount = m_apiStatement.getRowCount();
			m_ResultSets = null;
		}
		else
		{
			m_rowCount = -1;
			m_ResultSets = new jdbcResultSet[rscount];

			for (int i = 0; i < rscount; i++)
            {
                if (m_apiStatement.isNewUnisyncCommand())
                {
                    m_ResultSets[i] = new jdbcNewRowSet(null, this, i);
                }
                else
                {
                    apiResultHeader ah = null;
                
                // only the first result set may take its header from getResultHeader()
                    if (i!=0 || (ah = getResultHeader()) == null)
				        ah = m_apiStatement.fetchMetaData(i);

				    m_ResultSets[i] = new jdbcResultSet(ah, this, i);
                }
                
                if (isDebugLogEnabled()) printDebugInfo(" Created ResultSet Rs" + Integer.toString(resultSetNumber));
			}
		}

		return (m_ResultSets != null);
	}

	protected void resetResultSetIndex()
	{
		m_ResultSetIndex = 0;
	}

	protected void addResultSet(ResultSet rs)
	{
		m_ResultSets[m_ResultSetIndex] = rs;
	}

	protected void closeResultSets()
	{
		// Reset first, so the row count is -1 even if a close below fails.
		m_rowCount = -1;

		try
		{
			// Close all result sets.
			if (m_ResultSets != null)
			for (int i = 0; i < m_ResultSets.length; i++)
            {
                if (m_ResultSets[i] != null)
                    m_ResultSets[i].close();
            }

			m_ResultSets = null;
			resetResultSetIndex();
		}
		catch (SQLException e) { e.printStackTrace();}
	}

	
	protected int getCommandType() { return m_apiStatement.getCommandId(); }
    
	protected void printDebugInfo(String s)
	{
		// Debug lines are prefixed with " Stmt" and the statement number, to tell statements apart
		// in the shared log.
		StringBuffer sb = new StringBuffer(s.length()+10);
		sb.append(" Stmt");
		sb.append(Integer.toString(statementNumber));
		sb.append(s);
		sessionManager.printDebugInfo(sb.toString());
	}
    
    protected int getNextResultSetNum() { return ++resultSetNumber; }
    
    protected apiResultHeader getResultHeader()
        throws dbexcpException
    {
        return null; 
    }
    
    protected int getCursorType()
    {
		// fall back to this statement's cursor type when the api statement reports none
		int cur = m_apiStatement.getCursorType();
		return cur==0 ? m_CursorType : cur;
    }
    
    int getFetchBlockSize()
        throws dbexcpException
    {
        return m_apiConnection.getFetchBlockSize();
    }
    
    boolean isDebugLogEnabled()
        throws dbexcpException
    {
        return m_apiConnection.getDebugLogEnabled();
    }
    
    boolean isStreamCheck()
        throws dbexcpException
    {
        return m_apiConnection.getStreamCheck();
    }
    
    boolean isStreamUseLength()
        throws dbexcpException
    {
        return m_apiConnection.getStreamUseLength();
    }
     
    private void clearState()
    {
    }
	
    /**
     * The connection check runs first, so a dead connection is reported before a closed statement.
     */
    protected void validate()
		throws dbexcpException
	{
		// fails if the connection is no longer valid
		m_apiConnection.isConnectionValid();

		if (m_bClosed)
			throw new dbexcpException(86005);
	}

	/**
	 * Drops references to the engine statement, connection and results, so a closed statement
	 * keeps none of them alive.
	 */
	private void releaseState()
	{
		m_bClosed = true;
		m_apiStatement = null;
		m_jdbcConnection = null;
		m_sql = null;
		m_ResultSets = null;
	}
    
    void setOwnerConnection(jdbcConnection jdbcConnection)
    {
        ownerConnection = jdbcConnection;
    }
    
	void unregisterFromOwner()
	{
		if (ownerConnection != null)
		ownerConnection.removeStatement(this);
    }
    
	public ResultSet[] getAllResultSets()
	{
		return m_ResultSets;
	}

	protected void finalize()
        throws Throwable
	{
		if (!m_bClosed && m_apiStatement != null)
        {
            // Closes under the connection's command monitor so the close does not interleave with
            // commands other threads run on the same connection.
            synchronized(m_apiConnection.getCommandMonitor())
            {
                m_apiStatement.close();
            }

            releaseState();
        }
	}

	public void closeOnCompletion()
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("closeOnCompletion");
	}

	public boolean isCloseOnCompletion()
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("isCloseOnCompletion");
		return false;
	}

	public boolean isClosed()
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("isClosed");
		return false;
	}

	public boolean isPoolable()
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("isPoolable");
		return false;
	}

	public boolean isWrapperFor(Class<?> iface)
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
		return false;
	}

	public void setPoolable(boolean poolable)
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("setPoolable");
	}

	public <T> T unwrap(Class<T> iface)
		throws SQLException
	{
		jdbcDatabaseMetaData.unsupportedMethod("unwrap");
		return null;
	}
}
