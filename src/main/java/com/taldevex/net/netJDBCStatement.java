/*
 * Implements java.sql.Statement as a thin client that forwards each call to a server. Most methods
 * take the connection's monitor, write a request named by a numeric id (or by a signature string,
 * for the timeout calls) to the stream shared with the connection, and then read the reply from
 * the matching input stream. The streams and the monitor are shared with the owning connection, so
 * each request must be paired with its reply inside one monitor block, or traffic from other
 * threads could interleave. The execute methods first close any cached result set and record the
 * SQL text. On failure they notify the connection before rethrowing as SQLException. Result sets
 * arrive as server object ids and are wrapped in one of two client classes chosen from the SQL
 * prefix.
 */
package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Locale;

//-------------------------------------------------------------------//
// DESCRIPTION OF FILE:                                              //
// JDBC Statement implementation.                                    //
//-------------------------------------------------------------------//

public class netJDBCStatement extends netJDBCPrimitives
    implements Statement
{
    /**
     * Same values as the java.sql.Statement constants of the same names, which these fields hide
     * inside this class.
     */
    public static final int RETURN_GENERATED_KEYS = 1;
    public static final int NO_GENERATED_KEYS     = 2;

    private String resourceBundleName = "com.taldevex.resource.resourceNetJDBCStatement";

    /**
     * Output and input streams are shared with the connection; every request written through m_dos
     * must be followed by reading its reply from m_dis, or the next caller would read a stale
     * reply.
     */
    protected DataOutputStream m_dos;
    protected DataInputStream m_dis;
    /**
     * Owning connection; it supplies the monitor, the warning chain and the transaction and
     * failure bookkeeping used below.
     */
    protected netJDBCConnection m_cnx;
    /**
     * Set by close, by finalize and when a server shutdown is detected after an execution; once
     * true, the execute methods throw error 86005 before sending anything.
     */
    protected boolean m_bClosed = false;
    /**
     * Last SQL text executed; handleTransactionControl and isUnisyncNewCommand read it, so it must
     * be assigned before either runs.
     */
    protected String  m_sql = null;
    /**
     * Cached result set; returned as is by getResultSet while non-null, and closed by rsClose
     * before the next execution.
     */
    protected ResultSet m_result = null;

    /** Internal Constructor */
    public netJDBCStatement(netJDBCConnection cnx, DataOutputStream dos, DataInputStream dis, int obj_id)
    {
        m_cnx = cnx;
        m_dos = dos;
        m_dis = dis;
        // The server object id passed in is stored through the inherited setter.
        setObjectId(obj_id);
        // Shares the connection's session properties object with this statement instead of keeping
        // its own settings.
        m_SessionIniProps = cnx.m_SessionIniProps;
    }
    
    /** Execute a query. 
     *  Forwards call to server to actually execute the query. */
    public ResultSet executeQuery(String sql) throws SQLException
    {
        try
        {
            // Checked before any traffic, so a closed statement sends no request; the
            // dbexcpException is converted to SQLException by the catch below.
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            // Releases the previous result set before the new query replaces m_result; this runs
            // before the monitor is taken.
            rsClose();
            // Must precede isUnisyncNewCommand at the class choice below, which reads m_sql.
            m_sql = sql;
            synchronized(m_cnx.getMonitor())
            {
                // Cleared first so that, if the request fails, getResultSet cannot hand out the
                // previous query's result.
                m_result = null;
                m_bClosed = false;
                Serializable[] parms = {sql};
                // Request id 41 carries the SQL as its only parameter; the reply is an object id
                // rather than a primitive value.
                sendMethodRequestByID(m_cnx, m_dos, (short) 41, parms);
                int objid =  handleJDBCObjectResponse(m_dis);
                // -10: the server produced no result set
                if (objid == -10)
                {
                    m_result = null;
                    return m_result;
                }
                
                // The wrapper class depends on the SQL prefix: for example "UNISYNC NEWSNAPSHOT
                // t1" yields netJDBCNewRowSet, while "SELECT * FROM t1" yields netJDBCResultSet.
                if (isUnisyncNewCommand())
                {
                    m_result = new netJDBCNewRowSet(m_cnx, this, m_dos, m_dis, objid);
                }
                else
                {
                    m_result = new netJDBCResultSet(m_cnx, this, m_dos, m_dis, objid);
                }
                return m_result;
            }
        }
        catch(dbexcpException de)
        {
            // Both catch paths report the failure to the connection before rethrowing; a
            // dbexcpException is turned into its SQLException form.
            m_cnx.handleStatementFailure();
            throw de.getSQLException();
        }
        catch(SQLException e)
        {
            m_cnx.handleStatementFailure();
            throw e;
        }
    }

    /** Execute update. 
     *  Forwards call to server to actually execute the update. */
    public int executeUpdate(String sql) throws SQLException
    {
        int retval = 0;
        m_sql = sql;
        try
        {
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            rsClose();
                
            synchronized(m_cnx.getMonitor())
            {
                m_bClosed = false;
                Serializable[] parms = {sql};
                sendMethodRequestByID(m_cnx, m_dos, (short) 42, parms);
                // The reply is expected to be an Integer holding the update count.
                retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
                // handleTransactionControl notifies the connection itself for COMMIT and ROLLBACK,
                // so statementCompleted is reported only for other statements; each execution
                // produces one notification.
                if(!handleTransactionControl())
                {
                	m_cnx.statementCompleted();
                }
                // A count of -1000 or -1001 combined with a server shutdown marks this statement
                // closed, so later calls fail with 86005; the count itself is still returned to
                // the caller.
                if((retval == -1000 
                ||(retval == -1001)) 
                && isServerShutdown())
                {
                	m_bClosed = true;
                }
            }
            return retval;
        }
        catch(dbexcpException de)
        {
            m_cnx.handleStatementFailure();
            throw de.getSQLException();
        }
        catch(SQLException e)
        {
            m_cnx.handleStatementFailure();
            throw e;
        }
    }

    /** Execute update. 
     *  Forwards call to server to actually execute the update. */
    public int executeUpdate(String sql, int generatedKeys) throws SQLException
    {
        int retval = 0;
        m_sql = sql;
        try
        {
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            rsClose();
                
            synchronized(m_cnx.getMonitor())
            {
                m_bClosed = false;
                // The key flag is boxed as the second request parameter; the server reads both
                // parameters for request id 43.
                Serializable[] parms = {sql, new Integer(generatedKeys)};
                // Request id 43 differs from the one-argument form only in the key flag; the reply
                // and shutdown handling are identical.
                sendMethodRequestByID(m_cnx, m_dos, (short) 43, parms);
                retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
                if(!handleTransactionControl())
                {
                	m_cnx.statementCompleted();
                }
                if((retval == -1000 
                ||(retval == -1001)) 
                && isServerShutdown())
                {
                	m_bClosed = true;
                }
            }
            return retval;
        }
        catch(dbexcpException de)
        {
            m_cnx.handleStatementFailure();
            throw de.getSQLException();
        }
        catch(SQLException e)
        {
            m_cnx.handleStatementFailure();
            throw e;
        }
    }

    public boolean execute(String sql) 
    throws SQLException
    {
        boolean retval = false;
        try
        {
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            m_sql = sql;
            rsClose();
                
            synchronized(m_cnx.getMonitor())
            {
                // Cleared so the next getResultSet asks the server for the current result object
                // instead of returning a previous one.
                m_result = null;
                m_bClosed = false;
                Serializable[] parms = {sql};
                sendMethodRequestByID(m_cnx, m_dos, (short) 38, parms);
                // Per Statement.execute, true means the first result is a result set and false
                // means an update count or no result.
                retval = ((Boolean)handlePrimitiveResponse(m_dis)).booleanValue();
                // Unlike executeUpdate, the shutdown check here does not depend on a sentinel
                // return value.
                if(isServerShutdown())
                {
                	m_bClosed = true;
                }
                // Completion is reported only when no result set was produced and the text is not
                // COMMIT or ROLLBACK. For example, "DELETE FROM t" returning false triggers
                // statementCompleted, and a query returning true does not.
                if(!retval && !handleTransactionControl())
                {
                	m_cnx.statementCompleted();
                }
            }
            return retval;
        }
        catch(dbexcpException de)
        {
            m_cnx.handleStatementFailure();
            throw de.getSQLException();
        }
        catch(SQLException e)
        {
            m_cnx.handleStatementFailure();
            throw e;
        }
    }
    
    public boolean execute(String sql, int generatedKeys) 
    throws SQLException
    {
        boolean retval = false;
        try
        {
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            m_sql = sql;
            rsClose();
                
            synchronized(m_cnx.getMonitor())
            {
                m_result = null;
                m_bClosed = false;
                // Same flow as execute(String) using request id 39, with the key flag as the
                // second parameter.
                Serializable[] parms = {sql, new Integer(generatedKeys)};
                sendMethodRequestByID(m_cnx, m_dos, (short) 39, parms);
                retval = ((Boolean)handlePrimitiveResponse(m_dis)).booleanValue();
                if(isServerShutdown())
                {
                	m_bClosed = true;
                }
                if(!retval && !handleTransactionControl())
                {
                	m_cnx.statementCompleted();
                }
            }
            return retval;
        }
        catch(dbexcpException de)
        {
            m_cnx.handleStatementFailure();
            throw de.getSQLException();
        }
        catch(SQLException e)
        {
            m_cnx.handleStatementFailure();
            throw e;
        }
    }

    /** Execute batch of sql statements. */
    public int[] executeBatch() throws SQLException
    {
        int[] retval = null;
        try
        {
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            rsClose();
                
            synchronized(m_cnx.getMonitor())
            {
                // Request id 40 takes no parameters, because the batch is accumulated on the
                // server by addBatch (id 34) and emptied by clearBatch (id 36). The reply is cast
                // to the per-statement count array.
                sendMethodRequestByID(m_cnx, m_dos, (short) 40, null);
                retval = (int[]) handlePrimitiveResponse(m_dis);
            }
            return retval;
        }
        catch(dbexcpException de)
        {
            m_cnx.handleStatementFailure();
            throw de.getSQLException();
        }
        catch(SQLException e)
        {
            m_cnx.handleStatementFailure();
            throw e;
        }
        
    }
    
    /** Close statement. */
    public void close() throws SQLException
    {
    	// A second close, or a close after a server shutdown, sends nothing and leaves the flag as
    	// it is.
    	if (!isServerShutdown() && !m_bClosed)
        {
	        // When the connection is already closed, no request is sent and the cached result set
	        // is not closed, but the statement is still marked closed.
	        if (!m_cnx.isClosed())
	        {
	            rsClose();
	            synchronized(m_cnx.getMonitor())
	            {
	                // Request id 37 closes the server-side statement; the reply must be read to
	                // keep the stream in step.
	                sendMethodRequestByID(m_cnx, m_dos, (short) 37, null);
	                handlePrimitiveResponse(m_dis);
	            }
            }
            m_bClosed = true;
        }
    }

    /** Get ResultSet object.  
     *  If no ResultSet exists, request one from the server. */
    public ResultSet getResultSet() throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            // A cached result is returned without contacting the server, so repeated calls give
            // the same object until an execute or getMoreResults clears it.
            if(m_result != null)
            {
                return m_result;
            }
            int objid = 0;
            
            // Re-enters the monitor already held by the outer block; Java monitors are reentrant,
            // so this does not block.
            synchronized(m_cnx.getMonitor())
            {
                sendMethodRequestByID(m_cnx, m_dos, (short) 50, null);
                objid = handleJDBCObjectResponse(m_dis);
            }
            if (objid == -10)
            {
                m_result = null;
                return m_result;
            }
            // Uses the SQL of the last execution to choose the wrapper, the same rule as
            // executeQuery.
            if (isUnisyncNewCommand())
            {
                m_result = new netJDBCNewRowSet(m_cnx, this, m_dos, m_dis, objid);
            }
            else
            {
                m_result = new netJDBCResultSet(m_cnx, this, m_dos, m_dis, objid);
            }
            return m_result;
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        int objid = 0;
        synchronized(m_cnx.getMonitor())
        {
            // Request id 46 returns an object id. The keys are always wrapped in netJDBCResultSet
            // with a null statement and are not cached in m_result, so rsClose never closes them.
            sendMethodRequestByID(m_cnx, m_dos, (short) 46, null);
            objid = handleJDBCObjectResponse(m_dis);
        }
        if (objid == -10)
        {
            return null;
        }
        else
        {
            return new netJDBCResultSet(m_cnx, null, m_dos, m_dis, objid);
        }
    }
    
    /** Get update count. */
    public int getUpdateCount() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            // Request id 54; the server's value is passed through unchanged.
            sendMethodRequestByID(m_cnx, m_dos, (short) 54, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }

    /** Get more results. */
    public boolean getMoreResults() throws SQLException
    {
        boolean retval = false;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 49, null);
            // Dropping the cached result makes the next getResultSet fetch the newly current
            // result from the server.
            m_result = null;
            retval = ((Boolean)handlePrimitiveResponse(m_dis)).booleanValue();
        }
        return retval;
    }

    /** Get maxField size. */
    public int getMaxFieldSize() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            // Getters of this form send an id without parameters and cast the reply to the
            // expected boxed type.
            sendMethodRequestByID(m_cnx, m_dos, (short) 47, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }

    /** Set maxField size. */
    public void setMaxFieldSize(int i) throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            Serializable[] parms = {new Integer(i)};
            sendMethodRequestByID(m_cnx, m_dos, (short) 58, parms);
            // Setters discard the reply, but it must still be read so the next request's reply is
            // not mistaken for it.
            handlePrimitiveResponse(m_dis);
        }
    }

    /** Get max rows. */
    public int getMaxRows() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 48, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }

    /** Set max rows. */
    public void setMaxRows(int i) throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            Serializable[] parms = {new Integer(i)};
            sendMethodRequestByID(m_cnx, m_dos, (short) 59, parms);
            handlePrimitiveResponse(m_dis);
        }
    }

    /** Set escape processing. */
    public void setEscapeProcessing(boolean b) throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            Serializable[] parms = {new Boolean(b)};
            sendMethodRequestByID(m_cnx, m_dos, (short) 55, parms);
            handlePrimitiveResponse(m_dis);
        }
    }

    /** Get query timeout. */
    public int getQueryTimeout() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            // This request is named by a method signature string instead of a numeric id; the
            // reply is read the same way.
            sendMethodRequest(m_cnx, m_dos, "getQueryTimeout()", null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }
    
    /** Set query timeout. */
    public void setQueryTimeout(int i) throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            Serializable[] parms = {new Integer(i)};
            // The signature string and the boxed parameter are sent together; the reply is read
            // and discarded like the other setters.
            sendMethodRequest(m_cnx, m_dos, "setQueryTimeout( $int )", parms);
            handlePrimitiveResponse(m_dis);
        }
    }

    /** Cancel. */
    public void cancel() throws SQLException
    {
        // Delegates through the inherited callMethod by name; no monitor is taken in this method
        // itself.
        callMethod(m_cnx, this, "cancel", null);
    }

    /** Get warnings. */
    public final SQLWarning getWarnings() throws SQLException
    {
        // Warnings live on the connection, so every statement of that connection sees the same
        // chain, and clearing here clears it for all of them.
        return m_cnx.getWarnings();
    }

    /** Clear warnings. */
    public void clearWarnings() throws SQLException
    {
        m_cnx.clearWarnings();
    }

    /** Set cursor name. 
     *  JDBC-unsupported method. */
    public void setCursorName(java.lang.String s) throws SQLException
    {
        try
        {
            // Thrown and caught at once only to convert the dbexcpException, carrying the method
            // name, into an SQLException.
            throw new dbexcpException(86009, new Object[]{"setCursorName"});
        }
        catch(dbexcpException de)
        {
            throw de.getSQLException();
        }
    }
    
    /** Add to batch. */
    public void addBatch(String s) throws SQLException
    {
        // The SQL is stored on the server only; the client keeps no copy of the batch.
        Serializable[] parms = {s};
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 34, parms);
            handlePrimitiveResponse(m_dis);
        }
    }

    /** Clear batch. */
    public void clearBatch() throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 36, null);
            handlePrimitiveResponse(m_dis);
        }
    }
    
    /** Get connection. */
    public Connection getConnection()
      throws SQLException
    {
        // Answered locally without a server round trip.
        return m_cnx;
    }
    
    /** Get result set concurrency. */
    public int getResultSetConcurrency() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 51, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }
    
    /** Get result set type. */
    public int getResultSetType() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 53, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }
    
    /** Get fetch direction. */
    public int getFetchDirection() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 44, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }
    
    /** Set fetch direction. */
    public void setFetchDirection(int i) throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            Serializable[] parms = {new Integer(i)};
            sendMethodRequestByID(m_cnx, m_dos, (short) 56, parms);
            handlePrimitiveResponse(m_dis);
        }
    }
    
    /** Get fetch size. */
    public int getFetchSize() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 45, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }
    
    /** Set fetch size. */
    public void setFetchSize(int i) throws SQLException
    {
        synchronized(m_cnx.getMonitor())
        {
            Serializable[] parms = {new Integer(i)};
            sendMethodRequestByID(m_cnx, m_dos, (short) 57, parms);
            handlePrimitiveResponse(m_dis);
        }
    }
    
    /** Get more results. */
    public boolean getMoreResults(int current) throws SQLException
    {
        // functionUnsupported throws in every case, so the return statements after such calls are
        // never reached.
        functionUnsupported("getMoreResults");
        return false;
    }
    
    /** Execute update. */
    public int executeUpdate(String sql, String[] columnNames)
      throws SQLException
    {
        functionUnsupported("executeUpdate");
        return -1;
    }

    /** Execute update. */
    public int executeUpdate(String sql, int[] columnNumbers)
      throws SQLException
    {
        functionUnsupported("executeUpdate");
        return -1;
    }
    
    /** Execute. */
    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        functionUnsupported("execute");
        return false;
    }

    /** Execute. */
    public boolean execute(String sql, int[] columnNumbers) throws SQLException
    {
        functionUnsupported("execute");
        return false;
    }

    /** Get result set holdability. */
    public int getResultSetHoldability() throws SQLException
    {
        int retval = 0;
        synchronized(m_cnx.getMonitor())
        {
            sendMethodRequestByID(m_cnx, m_dos, (short) 52, null);
            retval = ((Integer)handlePrimitiveResponse(m_dis)).intValue();
        }
        return retval;
    }

    /** Throws exception for unsupported JDBC functions */
    protected void functionUnsupported(String sFunction) throws SQLException
    {
        // Always throws, converting error 86009 into an SQLException.
        try
        {
            throw new dbexcpException(86009, "p_Function");
        }
        catch(dbexcpException de)
        {
            throw de.getSQLException();
        }
    }
    
    /** Close result set only. */  
    protected void rsClose() throws SQLException
    {
        // Does nothing when no result set is cached; the reference is not cleared here, so callers
        // reset m_result themselves where needed.
        if(m_result != null)
        {
            m_result.close();
        }
    }

    /** Throws if the statement is closed, then checks the connection. */
    void checkConnection() throws SQLException
    {
        // Throws 86005 for a closed statement; otherwise the connection's checkOpen decides
        // whether its own state is usable.
        try
        {
            if(m_bClosed)
            {
                throw new dbexcpException(86005);
            }
            m_cnx.checkOpen();
        }
        catch(dbexcpException de)
        {
            throw de.getSQLException();
        }
    }
    
    /** Handle transaction control. */
    boolean handleTransactionControl()
    {
    	// Trimming and uppercasing with Locale.ENGLISH makes the prefix test case-insensitive and
    	// independent of the default locale. For example, "  commit work" becomes "COMMIT WORK"
    	// and ends the transaction with false, while "rollback" passes true.
    	String sql = m_sql.trim().toUpperCase(Locale.ENGLISH); 
		if (sql.startsWith("COMMIT"))
		{
			m_cnx.transactionEnded(false);
			return true;
		}
		else if (sql.startsWith("ROLLBACK"))
		{
			m_cnx.transactionEnded(true);
			return true;
		}
		else return false;
	}

	/* check if this is a UniSync new command */
	protected boolean isUnisyncNewCommand()
	{
		// The match is case-sensitive and applies to the untrimmed text, so only SQL that starts
		// exactly with one of these upper-case prefixes selects netJDBCNewRowSet.
		if (m_sql.startsWith("UNISYNC NEWUPDATE"))
		{
			return true;
		}
		else if (m_sql.startsWith("UNISYNC NEWSNAPSHOT") || m_sql.startsWith("UNISYNC JOINSNAPSHOT"))
		{
			return true;
		}
		else return false;
	}
	
    protected void finalize() throws Throwable 
    {
    	// Only a statement not yet closed sends request id 178 under the monitor; the flag is set
    	// afterwards either way, so a later close sends nothing.
    	if (!m_bClosed)
        {
	        synchronized(m_cnx.getMonitor())
	        {
	            sendMethodRequestByID(m_cnx, m_dos, (short) 178, null);
	            handlePrimitiveResponse(m_dis);
	        }
	    }
		m_bClosed = true;
	}

    // methods of newer JDBC versions

    public void closeOnCompletion() throws SQLException
    {
        // These newer interface methods all delegate to jdbcDatabaseMetaData.unsupportedMethod
        // with their own name. Any return value after that call is what the caller receives if the
        // call returns normally.
        jdbcDatabaseMetaData.unsupportedMethod("closeOnCompletion");
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isCloseOnCompletion");
        return false;
    }

    public boolean isClosed() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isClosed");
        return false;
    }

    public boolean isPoolable() throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isPoolable");
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public void setPoolable(boolean flag) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setPoolable");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }
}
