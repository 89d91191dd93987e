package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcClob;
import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client-side PreparedStatement that queues each setXxx() call locally in m_bindBlock and ships
 * the whole queue to the server only when an execute, addBatch or bulk flush runs.
 */
public class netJDBCPreparedStatement extends netJDBCStatement implements PreparedStatement {

	/**
	 * Strings longer than this many characters are not bound inline; setString reroutes them
	 * through setCharacterStream as a lengthed reader.
	 */
	private static final int maxInlineStringLength = 20000;

	private String resourceBundleName2 = 
		"com.taldevex.resource.resourceNetJDBCPreparedStatement";

	//**************************************************************************
	//
	//                              NON-STATIC INSTANCE VARIABLES
	//
	//**************************************************************************

	// number of bind entries sent to the server
	private int bindCount = 0;
	/**
	 * Copied from the inherited field at construction, so later changes to m_fetchBlockSize on the
	 * parent are not reflected here.
	 */
	private int fetchBlockSize = m_fetchBlockSize;
	//allow the setting of a bulk insert mode
	private boolean bulkMode = false;
	/**
	 * A value of -1 marks that no row count has been cached.
	 */
	private int cachedRowCount = -1;

	//the statement performed was the last statement in the bulk mode operation
	private boolean bulkFlushPending;

	// we remember the metadata for this statement
	private netJDBCResultSetMetaData metaData;

	// the bind block.
	// This contents are time sensitive. setXxx() push the contents onto the bind block
	// The executeXxx() method sends them.
	protected Vector m_bindBlock = new Vector();

	/**
	 * The SQL text is not set by this constructor, so m_sql keeps whatever value the parent leaves
	 * it with.
	 */
	public netJDBCPreparedStatement(netJDBCConnection cnx, DataOutputStream dos,
		DataInputStream dis, int id) throws SQLException {
		super(cnx, dos, dis, id);
	}

	/**
	* @param sql - the sql statement passed in
	*/
	public netJDBCPreparedStatement(netJDBCConnection cnx, DataOutputStream dos,
		DataInputStream dis, int id, String sql)
		throws SQLException {

		super(cnx, dos, dis, id);
		m_sql = sql;
	}

	public ResultSet executeQuery()
		throws SQLException {

		// The connection monitor serialises the whole request, bind block and response exchange,
		// so two statements sharing the stream cannot interleave their bytes.
		synchronized (m_cnx.getMonitor())
		{
			checkConnection();
			try {
				// The request is sent without a flush; the flush happens only after the bind block
				// has followed it, so the server reads request and binds as one unit.
				sendMethodRequestByIDNoFlush(
					m_cnx,
					m_dos,
					(short) 64,
					null);

				sendBindBlock();

				int id = handleJDBCObjectResponse(m_dis);

				// An id of -10 means the server returned no result set object; in that case the
				// statement is treated as an update and committed.
				if (id != -10) {
					// The row set type is chosen by the statement mode and takes over reading rows
					// from the shared streams under the returned id.
					if (isUnisyncNewCommand())
						m_result = new netJDBCNewRowSet(m_cnx, this, m_dos, m_dis, id);
					else
						m_result = new netJDBCResultSet(m_cnx, this, m_dos, m_dis, id);
					return m_result;
				}

				// extra check to make sure a rollback operation happened
				// if it did then we don't really want to do a commit
				if (handleTransactionControl() == false)
					m_cnx.commitAfterExecute();    // do a commit
				return null;
			}
			catch (SQLException sqle) {
				// Any failure, whether on the send side or reported by the server, rolls the
				// connection back before the exception is rethrown.
				m_cnx.rollbackAfterError();
				throw sqle;
			}
		}
	}

	public boolean execute() throws SQLException {

		boolean result = false;
		// The previous result is cleared up front, so it is already gone even if execute later
		// fails.
		m_result = null;

		synchronized (m_cnx.getMonitor())
		{
			checkConnection();
			try {
				sendMethodRequestByIDNoFlush(m_cnx, m_dos,
					(short) 182, null);

				sendBindBlock();

				Object resultObj = handlePrimitiveResponse(m_dis);

				// A response that is not a Boolean leaves result false and skips the commit check.
				if (resultObj instanceof Boolean) {
					result = ((Boolean )resultObj).booleanValue();

					// no result set was produced:
					// extra check to make sure a rollback operation happened
					// if it did then we don't really want to do a commit
					if (!result && handleTransactionControl() == false)
						m_cnx.commitAfterExecute();    // do a commit
				}

			}
			catch (SQLException sqle) {
				m_cnx.rollbackAfterError();
				throw sqle;
			}
		}

		return result;
	}

	public int executeUpdate()
		throws SQLException {

		int updateCount = 0;

		synchronized (m_cnx.getMonitor())
		{
			try {
				// Unlike executeQuery, checkConnection runs inside the try here, so a closed
				// connection also triggers rollbackAfterError.
				checkConnection();

				sendMethodRequestByIDNoFlush(m_cnx, m_dos,
					(short) 65, null);

				sendBindBlock();

				// The response must be an Integer; any other type fails with a ClassCastException,
				// which the SQLException handler does not catch.
				Object resultObj = (Integer)handlePrimitiveResponse(m_dis);
				updateCount = ((Integer )resultObj).intValue();

				// extra check to make sure a rollback operation happened
				// if it did then we don't really want to do a commit
				if (handleTransactionControl() == false)
					m_cnx.commitAfterExecute();    // do a commit
			}
			catch (SQLException sqle) {
				m_cnx.rollbackAfterError();
				throw sqle;
			}
		}

		return updateCount;
	}

	/**
	* Executes the batched parameter sets of the current sql statement on the
	* server and returns the counts of rows affected.
	*/
	public int[] executeBatch()
		throws SQLException, BatchUpdateException {

		int updateCount[] = null;

		synchronized (m_cnx.getMonitor())
		{
			checkConnection();

			try {

				// No bind block is sent here: parameter sets were already shipped one by one by
				// addBatch, so this request is flushed on its own.
				sendMethodRequestByID(
					m_cnx,
					m_dos,
					(short) 63,
					null);

				updateCount = (int[])handlePrimitiveResponse(m_dis);

			}
			catch (SQLException sqle) {
				m_cnx.rollbackAfterError();
				throw sqle;
			}

		}

		return updateCount;
	}

	/**
	 * Each setter only appends to the queue, and no network traffic happens until execution.
	 * Setting the same index twice queues both entries in order.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {

		checkConnection();

		// Every bind entry's argument array starts with the parameter index, followed by the value
		// and any extra arguments such as type, length or calendar.
		Integer iInt = new Integer(parameterIndex);
		Integer iInt2 = new Integer(sqlType);
		Object args[] = {iInt, iInt2 };

		m_bindBlock.addElement(new BindEntry((short) 67, args));

	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Boolean ibool = new Boolean(x);
		Object args[] = {iInt, ibool };

		m_bindBlock.addElement(new BindEntry((short) 68, args));

	}

	public void setByte(int parameterIndex, byte x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Byte iByte = new Byte(x);
		Object args[] = {iInt, iByte };

		m_bindBlock.addElement(new BindEntry((short) 69, args));

	}

	public void setShort(int parameterIndex, short x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Short iShort = new Short(x);
		Object args[] = {iInt, iShort };

		m_bindBlock.addElement(new BindEntry((short) 70, args));

	}

	public void setInt(int parameterIndex, int x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Integer iInt2 = new Integer(x);
		Object args[] = {iInt, iInt2 };

		m_bindBlock.addElement(new BindEntry((short) 71, args));

	}

	public void setLong(int parameterIndex, long x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Long iLong = new Long(x);
		Object args[] = {iInt, iLong };

		m_bindBlock.addElement(new BindEntry((short) 72, args));

	}

	public void setFloat(int parameterIndex, float x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Float iFloat = new Float(x);
		Object args[] = {iInt, iFloat };

		m_bindBlock.addElement(new BindEntry((short) 73, args));

	}

	public void setDouble(int parameterIndex, double x) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Double iDouble = new Double(x);
		Object args[] = {iInt, iDouble };

		m_bindBlock.addElement(new BindEntry((short) 74, args));

	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
		throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x };

		m_bindBlock.addElement(
			new BindEntry((short) 75, args));

	}

	public void setString(int parameterIndex, String x) throws SQLException {

		checkConnection();

		// Null values and strings of up to 20000 characters are sent inline. A 20001-character
		// string instead becomes a character stream whose length is 20001.
		if (x != null && x.length() > maxInlineStringLength) {
			setCharacterStream(parameterIndex, new StringReader(x), x.length());
		}
		else {
			Integer iInt = new Integer(parameterIndex);
			Object args[] = {iInt, x };

			m_bindBlock.addElement(
				new BindEntry((short) 76, args));
		}

	}

	public void setBytes(int parameterIndex, byte x[]) throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x };

		m_bindBlock.addElement(new BindEntry((short) 77, args));

	}

	public void setDate(int parameterIndex, java.sql.Date x)
		throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x };

		m_bindBlock.addElement(new BindEntry((short) 78, args));

	}

	public void setTime(int parameterIndex, java.sql.Time x)
		throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x };

		m_bindBlock.addElement(new BindEntry((short) 79, args));

	}

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x)
		throws SQLException {

		checkConnection();

		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x };

		m_bindBlock.addElement(new BindEntry((short) 80,
				args));

	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
		throws SQLException {

		checkConnection();

		// A null stream is bound as SQL NULL of type VARCHAR, and the length argument is ignored.
		if (x == null) {
			setNull(parameterIndex, Types.VARCHAR);
		}
		else {
			Integer iInt = new Integer(parameterIndex);
			// The wrapper limits reading to length bytes, and the length is also sent separately
			// so the server knows how much data follows.
			netLengthedInputStream lis = new netLengthedInputStream(x, length);
			Integer iLen = new Integer(length);
			Object args[] = {iInt, lis, iLen };

			m_bindBlock.addElement(new BindEntry((short) 81,
					args));
		}

	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
		throws SQLException {

		checkConnection();

		if (x == null) {
			setNull(parameterIndex, Types.VARCHAR);
		}
		else {
			Integer iInt = new Integer(parameterIndex);
			netLengthedInputStream lis = new netLengthedInputStream(x, length);
			Integer iLen = new Integer(length);
			Object args[] = {iInt, lis, iLen };

			m_bindBlock.addElement(new BindEntry(
					(short) 82,
					args));
		}

	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
		throws SQLException {

		checkConnection();

		// A null binary stream becomes NULL typed VARBINARY, which differs from the VARCHAR used
		// by the character setters.
		if (x == null) {
			setNull(parameterIndex, Types.VARBINARY);
		}
		else {

			Integer iInt = new Integer(parameterIndex);
			netLengthedInputStream lis = new netLengthedInputStream(x, length);
			Integer iLen = new Integer(length);
			Object args[] = {iInt, lis, iLen };

			m_bindBlock.addElement(new BindEntry(
					(short) 83,
					args));
		}

	}

	public void clearParameters() throws SQLException {

		// On a closed statement this does nothing, neither a server call nor a local clear.
		if (!m_bClosed) {

			synchronized (m_cnx.getMonitor())
			{
				// The server's parameter state is cleared first, and the local queue is emptied
				// only after the server responds.
				sendMethodRequestByID(m_cnx, m_dos, (short) 62,
					null);

				handlePrimitiveResponse(m_dis);

				m_bindBlock.removeAllElements();
			}

		}

	}


	public void setObject(int parameterIndex, Object x, int targetSqlType,
		int scale) throws SQLException {

		checkConnection();

		Integer iInt1 = new Integer(parameterIndex);
		Integer iInt3 = new Integer(targetSqlType);
		Integer iInt4 = new Integer(scale);

		Object args[] = {iInt1, x, iInt3, iInt4 };
		m_bindBlock.addElement(
			new BindEntry((short) 84, args));
		return;
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
		throws SQLException {

		checkConnection();

		Integer iInt1 = new Integer(parameterIndex);
		Integer iInt3 = new Integer(targetSqlType);

		Object args[] = {iInt1, x, iInt3 };
		m_bindBlock.addElement(
			new BindEntry((short) 85, args));
		return;
	}

	public void setObject(int parameterIndex, Object x)
		throws SQLException {

		checkConnection();

		Integer iInt1 = new Integer(parameterIndex);

		Object args[] = {iInt1, x};
		m_bindBlock.addElement(
			new BindEntry((short) 86, args));
		return;
	}

	public void close() throws SQLException {

		// Leaving bulk mode runs executeQuery to flush pending rows, so this must happen before
		// clearParameters empties the queue.
		if (getBulk()) {
			setBulk(false);
		}

		clearParameters();

		super.close();

	}

	/**
	* Send the contents of the bind block to the server
	* 
	* @exception SQLException A database access error occurred
	*/
	private void sendBindBlock() throws SQLException {
		try {
			// The entry count is written first so the server knows how many bind entries follow.
			// The queue is emptied only after a successful flush.
			m_dos.writeInt(m_bindBlock.size());
			Enumeration blockElements = m_bindBlock.elements();

			while (blockElements.hasMoreElements()) {
				sendBindEntry((BindEntry )blockElements.nextElement());
			}
			flushOutput(m_dos);
			m_bindBlock.removeAllElements();
		}
		catch (IOException e) {
			throw ioFailure(m_cnx);
		}

	}

	/**
	* Sends the contents of the BindEntry to the server
	* 
	* @param bindEntry an object that represents the setXxx() method that was made on the prepared statement to ready the call
	* @exception SQLException A database access error occurred
	* @exception IOException An i/o error occured
	*/
	private void sendBindEntry(BindEntry bindEntry)
		throws IOException, SQLException {
		synchronized(m_cnx.getMonitor())
		{
			String methodName = bindEntry.getMethod();
			sendBindByIDNoFlush(
				m_cnx,
				m_dos,
				bindEntry.getMethodId(),
				bindEntry.getArgs());

			// bindCount accumulates across all executions and is never reset in this class.
			bindCount++;
		}
	}

	/**
	* Enable the bulk mode insert operation.
	* Call with "false" to terminate the operation and flush the remaining rows
	*/
	synchronized public void setBulk(boolean bulk)
		throws SQLException {
		// Turning bulk mode on only sets flags. Turning it off sends a final executeQuery to flush
		// the remaining rows, and bulkMode becomes false only if that query succeeds.
		if (bulk == true) {
			bulkFlushPending = false;
			bulkMode = true;
		}
		else {
			// Call the executeQuery to terminate
			// the bulk mode and flush the update
			bulkFlushPending = true;
			executeQuery();
			bulkMode = false;
		}
	}

	/**
	* @return true if the statements is configured to operate in the bulk mode
	* else false
	*/
	public boolean getBulk() {
		return bulkMode;
	}

	/**
	* In the bulk mode always returns 1, otherwise the update count of the
	* statement.
	*/
	synchronized public int getUpdateCount()
		throws SQLException {
		// While bulk mode is on, the per-row count is fixed at 1 instead of asking the server.
		if (!bulkMode)
			return super.getUpdateCount();
		else
			return 1;
	}

	/**
	* Not supported; always throws an SQLException.
	*
	* @exception SQLException always
	*/
	public void setArray(int parameterIndex, Array array)
		throws SQLException {
		try {
			throw new dbexcpException(86010,
				new Object[] {"2.0"});
		}
		catch (dbexcpException dbe) {
			throw (dbe.getSQLException());
		}
	}

	/**
		* Sets the designated output parameter to the given java.sql.Blob object. 
		* When the statement is executed, this parameter will be converted and put into the database 
		* as a BLOB value.
	    * 
		* @param parameterIndex the first parameter is 1, the second is 2, 
		*                       and so on
	    * @param x the Blob value of the parameter
		*
		* @exception SQLException if a database access error occurs or this method is called on a closed PreparedStatement
	    */
	public void setBlob(int parameterIndex, Blob x)
		throws SQLException {

		// Unlike most setters, there is no checkConnection here, so a closed connection is only
		// noticed at execute time.
		if (x == null)
			setNull(parameterIndex, Types.BLOB);
		else {
			Integer iInt = new Integer(parameterIndex);
			Object args[] = {iInt, x };

			m_bindBlock.addElement(
				new BindEntry((short) 87, args));
		}

	}

	/**
	 * Sets the designated output parameter to the given Reader object. 
	 * When the statement is executed, this parameter will be converted and put into the database 
	 * as a CHAR field.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, 
	 *                       and so on
	 * @param reader a java.io.Reader that contains the character data field
	 * @param length the number of characters in the stream
	 * 
	 * @exception SQLException A database access error occurred
	 */

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
		throws SQLException {

		checkConnection();

		if (reader == null) {
			setNull(parameterIndex, Types.VARCHAR);
		}
		else {
			Integer iInt = new Integer(parameterIndex);
			netLengthedReader lis = new netLengthedReader(reader, length);
			Integer iLen = new Integer(length);
			Object args[] = {iInt, lis, iLen };

			m_bindBlock.addElement(new BindEntry((short) 88,
					args));
		}

	}

	/**
	* Sets the designated parameter to the given java.sql.Clob object. 
	* When the statement is executed, this parameter will be converted and put into the database as a LOB 
	* object.
	* 
	* @param parameterIndex the first parameter is 1, the second is 2, 
	*                       and so on
	* @param x the Java representation of the SQL LOB object for this database
	*/

	public void setClob(int parameterIndex, Clob x)
		throws SQLException {

		if (x == null)
			setNull(parameterIndex, Types.CLOB);
		else {
			Integer iInt = new Integer(parameterIndex);
			jdbcClob clob = null;
			// A Clob from another driver is wrapped in a jdbcClob so the bind entry always carries
			// this driver's type.
			if (x instanceof jdbcClob)
				clob = (jdbcClob )x;
			else
				clob = new jdbcClob(x);
			Object args[] = {iInt, clob };
			m_bindBlock.addElement(new BindEntry((short) 89, args));
		}

	}

	/**
		* Sets the designated parameter to the given java.sql.Date object, 
		* using the given Calendar object. The driver uses the Calendar object to 
		* construct an appropriate millisecond value for the date, 
		* which is then used to set the SQL DATE value in the parameter.
	    * 
		* @param parameterIndex the first parameter is 1, the second is 2, 
	    *                       and so forth
		* @param x the parameter value
	    * @param cal the Calendar object the driver will use to construct the date
	    *
		* @exception SQLException if a database access error occurs or this method is called on a closed PreparedStatement
		*/
	public void setDate(int parameterIndex, Date x, Calendar cal)
		throws SQLException {

		// No checkConnection and no null check here, so a null date and calendar are queued as
		// they are.
		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x, cal };
		m_bindBlock.addElement(new BindEntry((short) 90, args));
	}

	/**
	 * Not supported; always throws an SQLException.
	 *
	 * @exception SQLException always
	 */
	public void setRef(int parameterIndex, Ref x)
		throws SQLException {
		try {
			throw new dbexcpException(86010,
				new Object[] {"2.0"});
		}
		catch (dbexcpException dbe) {
			throw (dbe.getSQLException());
		}
	}

	/**
		* Sets the designated parameter to the given java.sql.Time object, using the given Calendar object. 
		* The driver uses the Calendar object to construct an appropriate millisecond value for the time, 
		* which is then used to set the SQL TIME value in the parameter.
	    * 
		* @param parameterIndex the first parameter is 1, the second is 2, 
	    *                       and so forth
		* @param x the parameter value
	    * @param cal the Calendar object the driver will use to construct the time
	    *
		* @exception SQLException if a database access error occurs or this method is called on a closed PreparedStatement
	    */
	public void setTime(int parameterIndex, Time x, Calendar cal)
		throws SQLException {

		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x, cal };

		m_bindBlock.addElement(new BindEntry((short) 91,
				args));

	}

	/**
		* Sets the designated parameter to the given java.sql.Timestamp object, 
		* using the given Calendar object. The driver uses the Calendar object to construct an 
		* appropriate millisecond value for the timestamp, which is then used to set the SQL TIMESTAMP value in the parameter.
	    * 
		* @param parameterIndex the first parameter is 1, the second is 2, 
	    *                       and so forth
		* @param x the parameter value
	    * @param cal the Calendar object the driver will use to construct the timestamp
	    *
		* @exception SQLException if a database access error occurs or this method is called on a closed PreparedStatement
		*/
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
		throws SQLException {
		Integer iInt = new Integer(parameterIndex);
		Object args[] = {iInt, x, cal };

		m_bindBlock.addElement(new BindEntry(
				(short) 92,
				args));

	}

	/**
	 * Sends the current bind parameter values to the server as a new
	 * entry of the batch.
	 */
	public void addBatch() throws SQLException {

		synchronized (m_cnx.getMonitor())
		{
			// The current bind queue becomes one batch entry. The server returns an
			// acknowledgement, and the local queue is emptied by sendBindBlock.
			sendMethodRequestByIDNoFlush(m_cnx, m_dos, (short) 60,
				null);

			sendBindBlock();

			handlePrimitiveResponse(m_dis);
		}

	}

	/**
		* Clears the list of parameter values added by previous calls to addBatch.
	    * 
		* @exception SQLException
		*/
	public void clearBatch() throws SQLException {
		synchronized (m_cnx.getMonitor())
		{
			// Only the batch entries held on the server are discarded. Parameters still queued
			// locally are kept.
			sendMethodRequestByID(m_cnx, m_dos, (short) 61, null);

			handlePrimitiveResponse(m_dis);
		}
	}

	/**
		* Gets the number, types and properties of a ResultSet's columns.
		*
		* 
		* @exception SQLException
		*/

	public ResultSetMetaData getMetaData() throws SQLException {
		checkConnection();
		synchronized (m_cnx.getMonitor())
		{
			checkConnection();

			sendMethodRequestByID(m_cnx, m_dos, (short) 66,
				null);

			int id = handleJDBCObjectResponse(m_dis);
			// When the server returns no metadata (-10), the metadata from an earlier call is
			// returned; if there was none, null is returned.
			if (id != -10) {
				metaData = new netJDBCResultSetMetaData(m_cnx, m_dos, m_dis, id);
			}

			return metaData;
		}
	}

	/**
		* Not supported; always throws an SQLException.
		*
		* @exception SQLException always
		*/
	public void setNull(int parameterIndex, int sqlType, String typeName)
		throws SQLException {

		try {
			throw new dbexcpException(86010,
				new Object[] {"2.0"});
		}
		catch (dbexcpException dbe) {
			throw (dbe.getSQLException());
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		functionUnsupported("setURL");
	}
	
	public ParameterMetaData getParameterMetaData()
		throws SQLException {
		try {
			throw new dbexcpException(86009,
				"getParameterMetaData()");
		}
		catch (dbexcpException dbe) {
			throw (dbe.getSQLException());
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * The result is a new array holding the vector's elements in order; an empty vector gives an
	 * empty array.
	 */
	public Object[] copyContents(Vector v) {

		Object[] a = new Object[v.size()];
		v.copyInto(a);

		return a;

	}

    // methods of newer JDBC versions

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream");
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream");
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream");
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream");
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNCharacterStream");
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNCharacterStream");
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNString(int parameterIndex, String x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNString");
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setRowId");
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setSQLXML");
    }
}
