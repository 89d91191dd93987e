package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expBase;
import com.taldevex.insert.insertCommand;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.qexp.qexpValues;
import com.taldevex.returnf.returnfCommand;
import com.taldevex.select.selectCommand;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.setcmd.setcmdCommand;
import com.taldevex.table.tableITempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.unisynccmds.unisynccmdsCommand;

/**
 * A statement of a connection. It compiles an SQL command (or takes it
 * from the SQL cache), binds parameters, executes it and collects the
 * results. A statement should not be used after its connection has
 * been closed.
 */

public class apiStatement
{

    /**
     * Connection this statement belongs to.
     */
    private apiConnection connection;

    /**
     * Command inside the Statement.
     */
    private commandInterface command;

    /**
     * Bind variables to be associated to the command markers
     * (only used on prepared statements).
     */
    private apiBindParameter[] bindParameters;

    /**
     * Row count set by last command executed.
     */
    private int rowCount;

    /**
     * Rows affected, as last read by fetchMetaData.
     */
    private int rowsAffected;

    /**
     * Whether the statement should survive commit.
     */
    private boolean survivesCommitFlag;

    /**
     * Resultset created by this statement.
     */
    private apiResultSet resultSet;

    /**
     * Has this statement been closed.
     */
    private boolean closed;

    /**
     * Will this statement`s resources be released on commit.
     */
    private boolean releaseOnCommit;

    /**
     * Have we successfully allocated resources for this command.
     */
    private boolean resourcesAllocated = false;

    /**
     * The monitor to prevent two threads trying to release resources at
     * the same time.
     */
    private Object monitor;

    /**
     * True if the command returns rows through a cursor
     * (command ids 1, 30 and 31).
     */
    private boolean isSelect;

    /**
     * The cached entry corresponding to this executed command.
     */
    private apiCachedEntry cachedEntry = null;

    /**
     * The SQL command string originally compiled.
     */
    private String sqlString;

    /**
     * Indicates whether the SQL command may be cached or not.
     */
    private boolean cacheable;
    
    /**
     * Indicates whether uses cache or not.
     */
    private boolean usingCache = false;

    /**
     * Which nextResultSet has this statement is on.
     */
    private int resultSetIndex;

    /**
     * Total result set count to be processed
     */
    private int resultSetCount;

    /**
     * Interrupt to the query.
     */
    private boolean cancelFlag;

    /**
     * Timeout for the query.
     */
    private int queryTimeout;

    /**
     * Whether this command is busy worker or not.
     */
    private boolean busy;

    /**
     * True if this statement is for a Unisync command which is
     * either an update command or a snapshot command.
     */
    private boolean unisyncNewCommand;

    /**
     * Indicates whether to return generated keys on insert
     */
    private int returnGeneratedKeys;

    /**
     * Meta data of the identity column from the last insert.
     */
    private apiResultMetaData identityColumnMD;

    /**
     * The generated return keys.
     */
    private collxnVector generatedKeys;

    /**
     * True if the cursor type has the block flag (512) set.
     */
    private boolean blockCursor;

    /**
     * True if the tables must be locked again before the next row access.
     */
    private boolean tablesNeedLock;

    /**
     * Constructor for this module.
     * @param conn apiConnection to associate with this statement
     * @param onCommit whether this statement releases its resources on commit
     * @param cacheable true if this statement should be cached.
     */
    public apiStatement(apiConnection conn, boolean onCommit, boolean cacheable)
    {
        monitor = new Object();
        cancelFlag = false;
        isSelect = false;
        busy = false;
        unisyncNewCommand = false;
        returnGeneratedKeys = 2;
        blockCursor = false;
        tablesNeedLock = false;

        connection = conn;
        command = null;
        bindParameters = null;
        rowCount = 0;
        rowsAffected = 0;
        releaseOnCommit = onCommit;
        resultSet = null;
        closed = false;
        resultSetIndex = 0;
        queryTimeout = 0;

        // We have to add the sql statement so that it can get closed
        //  even in the event that it does NOT get a command or
        //  explicity gets closed.
        connection.addSQLStatement(this);

        this.cacheable = cacheable;
    }

    // ------------------------------------------------------------
    // Public methods.
    // ------------------------------------------------------------

    /**
     * Binds a parameter.
     * @param bind the apiBindParameter containing the bind parameter
     *  information
     * @exception dbexcpException SQLException
     */

    public void bind(apiBindParameter bind) throws dbexcpException
    {

        // Get the position to set the bind parmeter at.  Note that the
        //  position is zero-based, therefore it matches the array.

        // Release the previous parameter if it existed.
        apiBindParameter tempBind = bindParameters[bind.getPosition()];
        if (null != tempBind)
        {
            tempBind.releaseResources();
        }

        bindParameters[bind.getPosition()] = bind;
    }
    
    /**
     * Get the parameter markers.
     * @return vector of markers
     * @throws dbexcpException if a DB access error occurs
     */

    public collxnVector getParameterMarkers() throws dbexcpException
    {
        collxnVector vec = command.getMarkerList();
        if (null == vec)
        {
            vec = collxnVector.m_nullVector;
        }
        return vec;
    }

    /**
     * Release the resourse of Statement.
     * @exception dbexcpException SQLException
     */

    public void releaseResources() throws dbexcpException
    {
        clearCancelFlag();
        if (command != null) // only if a command exists
        {
            scanReleaseResources();
            if (resultSet != null)
            {
                resultSet.close();
            }
            clearBindParameters();
        }
    }
    /**
     * Cancels this Statement object.
     * @exception dbexcpException SQLException
     */
    public void cancel() throws dbexcpException
    {
        cancelFlag = true;
    }

    /**
     * Closes the Statement.
     * @exception dbexcpException SQLException
     */
    public void close() throws dbexcpException
    {
        // The connection is checked before the closed flag, so closing an already closed statement
        // still fails when its connection is invalid.
        connection.isConnectionValid();

        if (!closed)
        {
            this.releaseResources();
            this.planReleaseResources();
            connection.removeSQLStatement(this);
            closed = true;
        }
    }

    /** 
     * Compiles the given SQL command.
     * @param sql java.lang.String
     * @exception dbexcpException SQLException
     */

    public void compile(String sql) throws dbexcpException
    {
        connection.isConnectionValid();
        clearCancelFlag();

        try
        {
            setBusy(true);
            if (command != null)
            {
                this.releaseResources();
                this.planReleaseResources();
            }

            // Check the SQL cache for the sql string first.
            //  If SQL caching is off, the plan is not taken from
            //  the cache.  If the command plan requires update
            //  statistics, it is not entered in the cache.

            int cmdCachedFlag = 0;
            // The cache key is the user name, a space, then the SQL text. For example, user "A"
            // compiling "select 1" gives the key "A select 1", so two users never share a cached
            // plan for the same text.
            sqlString = connection.getSession().getUserName() + ' ' + sql;

            // Place in the cache if the command does not require
            //      an update query or if its not a DDL
            if (cacheable)
            {
            	// Both the session switch and the global cache switch must be on. If either is
            	// off, the plan is neither looked up nor stored, although the compile counters
            	// below are still updated.
            	usingCache = connection.getSession().isSQLCachingOn() && 
            		apiCache.getApiCache().isCachingOn();
            	if (usingCache)
            	{
            		apiCachedEntry tmplan = 
            			apiCache.getApiCache().get(sqlString);
            		if (tmplan != null)
            		{
                        setCachedEntry(tmplan);
                        // A cached hit reuses the command object held by the cache entry instead
                        // of compiling. That entry is closed again through planReleaseResources or
                        // finalize.
                        command = tmplan.getCmdInterface();
                        cmdCachedFlag = 1;
            		}
            	}
            }

            if (cmdCachedFlag == 0)
            {
                // Compilation happens only on a cache miss or when caching is not used.
                // updateCounters(1, 1) is called only on this path, never on a cache hit.
                command = new compileMain(sql).compile();
                apiCache.getApiCache().updateCounters(1, 1);
            }

            // Command ids 1, 30 and 31 are the ones handled as selectCommand cursors throughout
            // this class. Any code that casts command to selectCommand relies on this flag or on
            // the same three ids.
            isSelect = (command.getCommandId() == 1 ||
                command.getCommandId() == 30 ||
                command.getCommandId() == 31);

            int i = command.getMarkerListSize();
            // The array length is the marker count, and bind() indexes it by the zero-based
            // parameter position. A command with no markers leaves it null, so bind() on such a
            // statement throws NullPointerException.
            bindParameters = (i == 0) ? null : new apiBindParameter[i];

            if (usingCache)
            {
                // A SET command with option 1 and a true value clears
                // the SQL cache.
                if (getCommandId() == 28
                    && ((setcmdCommand) command).getSetOption() == 1
                    && ((Boolean) ((setcmdCommand) command).getOptionValue()).booleanValue())
                {
                    apiCache.getApiCache().clear(true);
                }
                if (command instanceof commandDDL)
                {
                    // DDL other than commands 9 and 40 turns SQL caching
                    // off and asks for the cache to be cleared.
                    if ((command.getCommandId() != 9) &&
                        (command.getCommandId() != 40))
                    {
                        connection.getSession().setClearSQLCache(true);
                        connection.getSession().setSQLCaching(false);
                    } 
                    else 
                    {
                        connection.getSession().setClearSQLCache(false);
                        connection.getSession().setSQLCaching(true);
                        
                        // Command 9 also clears the cache.
                        if (command.getCommandId() == 9)
                        {
                            apiCache.getApiCache().clear(false);
                        }
                    }
                }
                else if (cmdCachedFlag == 0)
                {
                	boolean cacheCommand = true;
                	
                    if (command instanceof commandDMLDQL ) 
                    {
                		qexpInterface topQuery = ((commandDMLDQL) command).getQueryExp();                    
                    	if (topQuery != null)
                    	{
                    		// A VALUES query carries its data in the SQL text, so caching it would
                    		// store one entry per distinct literal set without saving any compile
                    		// time.
                    		if (topQuery instanceof qexpValues)
                    		{
                    			// values expression not cached since data 
                    			// is in the query so saves no compile time
                    			cacheCommand = false;
                    		}
                    		else
                    		{
		                        // A query block is unwrapped to its top query before the update
		                        // statistics flag is read. Any other non-VALUES query expression
		                        // is cast straight to qexpQueryTop.
		                        if (topQuery instanceof qexpQueryBlock)
		                        {
		                            topQuery = ((qexpQueryBlock)topQuery).getQueryTop();
		                        }
		                        // Plans compiled while update statistics were performed are not
		                        // cached, so later runs of the same SQL are compiled again.
		                        if (((qexpQueryTop)topQuery).getUpdStatsPerformedFlag())
		                        {
		                            cacheCommand = false;
		                        }
                        	}
                        }
                        
                        if (cacheCommand)
                        {
	                        apiCachedEntry cached = 
	                        	apiCache.getApiCache().put(sqlString, command);
	                        setCachedEntry(cached);
                        }
                    }
                    else
                    {
                        apiCachedEntry cached = 
                        	apiCache.getApiCache().put(sqlString, command);
                        setCachedEntry(cached);
                    }
                }
            }
            // This flag is only ever set to true and is never reset by a later compile on the same
            // statement.
            if ((command instanceof unisynccmdsCommand) &&
                (((unisynccmdsCommand)command).isUnisyncNewUpdateCommand() ||
                 ((unisynccmdsCommand)command).isUnisyncNewSnapshotCommand()))
            {
                unisyncNewCommand = true;
            }
        }
        finally
        {
            // The busy flag is cleared even when compilation throws, so cancelAndRelease is not
            // kept from releasing resources.
            setBusy(false);
        }
    }
    /**
     * Indicates whether parsed command is new Unisync command or not
     */
    public boolean isNewUnisyncCommand()
        throws dbexcpException
    {
        return unisyncNewCommand;
    }
    /**
     * Indicates whether to return generated keys
     */
    public void setReturnGeneratedKeys(int returnGeneratedKeys)
    {
        this.returnGeneratedKeys = returnGeneratedKeys;
    }
    /**
     * Get the identity column meta data if it exists.
     * @return identity column meta data, if any 
     */

    public apiResultMetaData getIdentityColumnMD()
    {
        return identityColumnMD;
    }
    /**
     * Get the generated return keys.
     * @return the recently generated keys 
     */

    public collxnVector getGeneratedKeys()
    {
        return generatedKeys;
    }
    /**
     * Is there a ResultSet Object
     * @return boolean indicating result set
     * @exception dbexcpException SQLException
     */

    public boolean isResultSetExist() throws dbexcpException
    {
        return command == null ? false : command.getResultSetExist();
    }

    /**
     * Conditionally commits through the connection.
     *
     * @param statement the statement the commit is run for
     * @exception dbexcpException SQLException
     */

    public void condCommit(apiStatement statement) throws dbexcpException
    {
        connection.isConnectionValid();
        connection.conditionalCommit(statement);
    }

    /**
     * Conditionally rolls back through the connection.
     *
     * @exception dbexcpException SQLException
     */
    public void condRollback() throws dbexcpException
    {
        connection.isConnectionValid();
        connection.conditionalRollback();
    }

    /**
     * Executes the compiled SQL command with no cursor
     * @exception dbexcpException SQLException
     */

    public void execute() throws dbexcpException
    {
        // All executes and fetches on one connection run under the connection's command monitor,
        // so two statements of the same connection never run a command at the same time.
        synchronized (connection.getCommandMonitor())
        {
            executeCommand(0);
        }
    }

    /**
     * Executes the compiled SQL command
     * @param cursorType
     * @exception dbexcpException SQLException
     */

    private void executeCommand(int cursorType)
        throws dbexcpException
    {
        if (command == null)
        {
            throw new dbexcpException(2003);
        }
        runCommand(cursorType);
    }

    /**
     * Executes the compiled SQL command, sets the max rows and 
     * optionally issues a first fetch to the cursor.
     * @param type the cursor type
     * @param fetchFirst whether to fetch the first row
     * @param maxRows the maximum number of rows the command can fetch
     * @exception dbexcpException SQLException
     */

    public void execute(int type, boolean fetchFirst, int maxRows)
        throws dbexcpException
    {
        synchronized(connection.getCommandMonitor())
        {
            executeCommand(type);
            if (isSelect)
            {
                ((selectCommand)getCommand()).setMaxRows(maxRows);
                if (fetchFirst)
                {
                    // The second argument passed here is -2147483647, which is Integer.MIN_VALUE +
                    // 1. It is used as the position for the first fetch.
                    fetchAbsoluteRow(resultSetIndex, 
                        -2147483647);
                }
            }
        }
    }

    /**
     * Returns the cursor type of the command, 0 if it has no cursor.
     *
     * @return the cursor type
     */
    public int getCursorType()
    {
        if (command.getCommandId() == 1 || 
            command.getCommandId() == 30 ||
            command.getCommandId() == 31)
        {
            return ((selectCommand)getCommand()).getCursorType();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Set query timeout.
     *
     * @param timeout int representing the query timeout
     */
    public void setQueryTimeout(int timeout)
    {
        queryTimeout = timeout;
    }

    /**
     * Get query timeout.
     *
     * @return int representing the timeout for the query
     */
    public int getQueryTimeout()
    {
        return queryTimeout;
    }

    /**
     * Executes the compiled SQL command
     * @param cursorType the cursor type, 0 for no cursor
     * @exception dbexcpException SQLException
     */

    private void runCommand(int cursorType)
        throws dbexcpException
    {

        connection.isConnectionValid();

        // The cancel flag is cleared only for statements that release on commit. For other
        // statements, a cancel issued before execute is still seen by checkCancelled at the end of
        // this run.
        if (releaseOnCommit)
        {
            clearCancelFlag();
        }

        try
        {
            connection.changeActiveCommandCount(1);
            setBusy(true);

            // Conditional start the transaction based on is query
            //      or is ddl command.

            boolean isQuery = command instanceof commandDMLDQL;
            boolean isDML = command instanceof commandDML;
            boolean isDDL = command instanceof commandDDL;

            // Only queries and DDL start a transaction here. For other commands, including DML
            // that is not a query, any transaction must already exist or be started by the command
            // itself.
            if (isQuery || isDDL)
            {
                transxnManager.getTxnManager().condStartTransaction();
            }

            rowCount = 0;
            rowsAffected = 0;
            resultSetIndex = 0;
            resultSetCount = 0;

            if (isSelect
                && (cursorType != 0))
            {
                ((selectCommand) getCommand()).setCursorType(cursorType);
                // Bits 8 to 11 of the cursor type select the block mode. For example, type 0x201
                // masks to 0x200 (512), which marks a block cursor. blockCursor is never reset
                // afterwards.
                if ((cursorType & 0xf00)
                    == 512)
                {
                    blockCursor = true;
                }
            }
            // Command 43 is not bound here, even when it has bind parameters.
            if (bindParameters != null && 
            	command.getCommandId()!= 43)
            {
                command.bind(bindParameters);
            }

            // The flag is set before command.execute, so a failing execute still counts as
            // allocated. scanReleaseResources then frees whatever the command holds.
            resourcesAllocated = true;

            generatedKeys = null;
            // The key vector is handed to the insert command before it executes and detached right
            // after, so keys are collected only for this run. The cast to insertCommand assumes
            // command ids 2 and 43 are insert commands.
            if ((command.getCommandId() == 2 ||
                 command.getCommandId() == 43) &&
                (returnGeneratedKeys == 1))
            {
                generatedKeys = new collxnVector();
                ((insertCommand)command).setGeneratedKeys(generatedKeys);
            }
            // In plan-only mode a statement other than a query or SET is refused
            if (Boolean.TRUE.equals(connection.getSession().getProperty(setcmdCommand.PLANONLY))
                && !isSelect && getCommandId() != 28)
            {
                throw new dbexcpException(25010);
            }
            // run execute and collect the rows
            connection.getSession().setCurrentStatement(this);
            command.execute();

            // If shutdown was called during execution, the method returns before row counting,
            // commit and result set collection. The finally block still runs.
            if (sessionManager.getCurrentDatabase().isShutdownCalled())
            {
                return;
            }

            if (generatedKeys != null)
            {
                identityColumnMD = ((insertCommand)command).
                    getIdentityColumnMD();
                ((insertCommand)command).setGeneratedKeys(null);
            }

            if (isDML || isDDL)
            {
                setRowCount();
                resultSetCount = command.getResultSetCount();

            	// commit conditionally, except for commands 33 and 17
            	if (command.getCommandId() != 33 && 
            		command.getCommandId() != 17)
            	{
            		condCommit(this);
            	}
   

                // increment the number of changes that have been
                //      made during this transaction.
                transxnBase txn =
                    transxnManager.getTxnManager().getCurrentTransaction();
                if (txn != null)
                {
                    // The transaction's update count grows by the rows affected, taken from
                    // setRowCount just above.
                    txn.incrementUpdateCount(rowCount);
                }
            }
            else if (command.getCommandId() == 1
                || command.getCommandId() == 30
                || command.getCommandId() == 31
                || command.getCommandId() == 25)
            {
                // collect result set
                ensureResultSet();
                resultSetCount = command.getResultSetCount();
            }
        }
        catch (dbexcpException dbex)
        {
            // Any database error rolls back conditionally before it is rethrown. Other exception
            // types skip the rollback but still run the finally block.
            condRollback();
            throw dbex;
        }
        finally
        {
            connection.changeActiveCommandCount(-1);
            setBusy(false);
            // Running checkCancelled here releases the resources of a statement that was cancelled
            // while busy, since cancelAndRelease skipped them at that time.
            checkCancelled();
            session session = connection.getSession();
            if (session != null) {
                session.setCurrentStatement(null);
            }
        }
    }

    /**
     * Fetch the row at the absolute position.
     * @param offset the result set index
     * @param position the position to set the cursor to
     * @return apiResultSet.
     * @exception dbexcpException SQLException
     */
    public apiResultSet fetchAbsoluteRow(int offset, int position)
        throws dbexcpException
    {
        synchronized (connection.getCommandMonitor())
        {
            apiResultSet rs = null;
            connection.isConnectionValid();

            // A cancelled statement releases its resources and then throws 86018 before any fetch
            // is tried.
            if (checkCancelled())
            {
                throw new dbexcpException(86018);
            }
            try
            {
                connection.getSession().setCurrentStatement(this);
                // Tables are locked again before the busy flag is set, so a block cursor left open
                // by cancelAndRelease is consistent before rows are read.
                lockTablesIfNeeded();
                setBusy(true);
                // The previous row's values are cleared from the shared result set before the new
                // row is collected into it.
                rsClear();
                ensureResultSet();
                if (command.getCommandId() == 1
                    || command.getCommandId() == 30
                    || command.getCommandId() == 31)
                {
                    rs = collectRows(((selectCommand)command).
                        fetchAbsoluteRow(offset, position));
                }
                else if (command.getCommandId() == 25)
                {
                    // one row allowed to be returned
                    returnfCommand rfcmd = (returnfCommand)command;
                    // A RETURN command gives its value only once. Later fetches return null.
                    if (rfcmd.getValueAlreadyReturned() == false)
                    {
                        rs = collectOutputParams(
                            new Object [] { ((returnfCommand)command).
                                getExpression().
                                getData().
                                toString() });
                        rfcmd.setValueAlreadyReturned(true);
                    }
                }
            }
            finally
            {
                setBusy(false);
                connection.getSession().setCurrentStatement(null);
            }
            return rs;
        }
    }

    /**
     * Fetch the row at the position relative to the current one.
     * @param offset the result set index
     * @param position the number of rows to move the cursor by
     * @return apiResultSet.
     * @exception dbexcpException SQLException
     */
    public apiResultSet fetchRelativeRow(int offset, int position)
        throws dbexcpException
    {
        synchronized (connection.getCommandMonitor())
        {
            apiResultSet rs = null;
            connection.isConnectionValid();

            if (checkCancelled())
            {
                throw new dbexcpException(86018);
            }
            try
            {
                connection.getSession().setCurrentStatement(this);
                lockTablesIfNeeded();
                setBusy(true);
                rsClear();
                ensureResultSet();
                if (command.getCommandId() == 1
                    || command.getCommandId() == 30
                    || command.getCommandId() == 31)
                {
                    rs = collectRows(((selectCommand)command).
                        fetchRelativeRow(offset, position));
                }
                else if (command.getCommandId() == 25)
                {
                    // one row allowed to be returned
                    returnfCommand rfcmd = (returnfCommand)command;
                    if (rfcmd.getValueAlreadyReturned() == false)
                    {
                        rs = collectOutputParams(
                            new Object [] { ((returnfCommand)command).
                                getExpression().
                                getData().
                                toString() });
                        rfcmd.setValueAlreadyReturned(true);
                    }
                }
            }
            finally
            {
                setBusy(false);
                connection.getSession().setCurrentStatement(null);
            }
            return rs;
        }
    }

    /**
     * Check if the current row position is before first
     *
     * @return boolean
     */
    public boolean isBeforeFirst()
    {
        if (isSelect)
        {
            return ((selectCommand)command).isBeforeFirst();
        }
        return false;
    }

    /**
     * Check if the current row position is on the first row
     *
     * @return boolean
     */
    public boolean isFirst()
    {
        if (isSelect)
        {
            return ((selectCommand)command).isFirst();
        }
        return false;
    }

    /**
     * Check if the current row position is on the last row
     *
     * @return boolean
     */
    public boolean isLast() throws dbexcpException
    {
        if (isSelect)
        {
            return ((selectCommand)command).isLast();
        }
        return false;
    }

    /**
     * Check if the current row position is after the last row
     *
     * @return boolean
     */
    public boolean isAfterLast()
    {
        if (isSelect)
        {
            return ((selectCommand)command).isAfterLast();
        }
        return false;
    }

    /**
     * Return the current row number
     *
     * @return int representing the current row
     */
    public int getCurrRowNumber()
    {
        // This method casts without checking isSelect, so it is only valid for select commands
        // (ids 1, 30 and 31).
        return ((selectCommand)command).getCurrRowNumber();
    }

    /**
     * Fetches metadata for the query.
     * @exception dbexcpException SQLException
     */

    public apiResultHeader fetchMetaData(int metaDataType)
        throws dbexcpException
    {

        if (checkCancelled())
        {
            throw new dbexcpException(86030);
        }

        apiResultHeader rshdr;
        boolean exists = command.getResultSetExist();
        // Without a result set no header is built, and rowsAffected keeps its previous value.
        if (!exists)
        {
            return null;
        }

        rshdr = new apiResultHeader();
        rowsAffected = command.getRowsAffected();
        rshdr.setRowsAffected(rowsAffected);

        rshdr.setResultSetsExist(exists);

        if (rshdr.getResultSetsExist())
        {

            collxnIEnumerator exp = command.describe(metaDataType);
            if (exp == null)
            {
                // A command that reports a result set but gives no description yields null instead
                // of an empty header.
                rshdr = null;
            }
            else
            {
                while (exp.hasMoreElements())
                {
                    rshdr.addMetaData(
                        (apiResultMetaData)exp.nextElement());
                }
            }
        }
        return rshdr;
    }

    /**
     * Fetches a block of rows for the select query
     * @param rows - the collxnVector to put the rows in
     * @return boolean indicating whether there is more data to fetch
     * @exception dbexcpException SQLException
     */

    public boolean fetchBlock(collxnVector rows, collxnVector cursors)
        throws dbexcpException
    {
        // run execute and collect the rows
        connection.getSession().setCurrentStatement(this);

        try
        {
            boolean moreData = ((unisynccmdsCommand)command).fetchBlock(rows,
                cursors);
            return moreData;
        }
        finally
        {
            connection.getSession().setCurrentStatement(null);
        }
    }

    /**
     * Fetches metadata for the select query
     * @exception dbexcpException SQLException
     */

    public apiResultHeader[] fetchMetaDataArray()
        throws dbexcpException
    {

        apiResultHeader[] rshdrs = ((unisynccmdsCommand)command).fetchAllMetaData();
        return rshdrs;
    }

    /**
     * Get the command id 
     * @return int the command id
     */
    public int getCommandId()
    {
        return command.getCommandId();
    }

    /**
     * Get the command object.
     * @return commandInterface object
     */

    public commandInterface getCommand()
    {
        return command;
    }

    /** 
     * Get the marker list size.
     * @return int indicating the size of the marker list
     */
    public int getMarkerListSize()
    {
        return command.getMarkerListSize();
    }

    /**
     * Get the next result set index for statement. 
     * @return int indicating next result set
     */

    public int getMoreResults()
    {
        return ++resultSetIndex;
    }

    /**
     * Advance to the next result set index for statement. 
     */
    public void getResultSet()
    {
        resultSetIndex++;
    }

    /**
     * Get the count of result sets found
     * @return int indicating number of result sets
     * @exception dbexcpException SQLException
     */
    public int getResultSetCount() throws dbexcpException
    {
        return command.getResultSetCount();
    }

    /**
     * Get the row count.
     * @return int indicating row count
     */

    public int getRowCount()
    {
        return rowCount;
    }

    /**
     * Insert a row into the table being selected from based on where the 
     * row position is set to in the result set
     * @param bind the bind parameter array to insert the values as bind parameters
     */
    public void insertRow(apiBindParameter[] bind)
        throws dbexcpException
    {
        connection.isConnectionValid();
        if (checkCancelled())
        {
            throw new dbexcpException(86018);
        }
        connection.getSession().setCurrentStatement(this);
        try
        {
            lockTablesIfNeeded();
            ((selectCommand)command).insertRow(bind);
        }
        finally
        {
            connection.getSession().setCurrentStatement(null);
        }
    }

    /**
     * Update a row in the table being selected from based on where the 
     * row position is set to in the result set
     * @param bind the bind parameter array to insert the values as bind parameters
     * @return the result set object
     */
    public apiResultSet updateRow(apiBindParameter[] bind)
        throws dbexcpException
    {
        connection.isConnectionValid();
        if (checkCancelled())
        {
            throw new dbexcpException(86018);
        }
        connection.getSession().setCurrentStatement(this);
        try
        {
            lockTablesIfNeeded();
            rsClear();
            return collectRows(((selectCommand)command).updateRow(bind));
        }
        finally
        {
            connection.getSession().setCurrentStatement(null);
        }
    }

    /**
     * Delete a row in the table being selected from based on where the 
     * row position is set to in the result set
     */
    public void deleteRow()
        throws dbexcpException
    {
        connection.isConnectionValid();
        if (checkCancelled())
        {
            throw new dbexcpException(86018);
        }
        connection.getSession().setCurrentStatement(this);
        try
        {
            lockTablesIfNeeded();
            ((selectCommand)command).deleteRow();
        }
        finally
        {
            connection.getSession().setCurrentStatement(null);
        }
    }

    /**
     * Has the current row been updated
     * @return boolean indicating id the row has been updated
     */
    public boolean rowUpdated()
        throws dbexcpException
    {
        if (checkCancelled())
        {
            throw new dbexcpException(86018);
        }
        return ((selectCommand)command).rowUpdated();
    }

    /**
     * Has the current row been deleted
     * @return boolean indicating id the row has been deleted
     */
    public boolean rowDeleted()
        throws dbexcpException
    {
        if (checkCancelled())
        {
            throw new dbexcpException(86018);
        }
        return ((selectCommand)command).rowDeleted();
    }

    /**
     * Refresh the data in the row with the data in the database
     * @return the result set object
     */
    public apiResultSet refreshRow()
        throws dbexcpException
    {
        connection.isConnectionValid();
        if (checkCancelled())
        {
            throw new dbexcpException(86018);
        }
        lockTablesIfNeeded();
        rsClear();
        return collectRows(((selectCommand)command).refreshRow());
    }

    /**
     * Return true if already closed, false otherwise.
     * @return boolean indicating if the statement has been closed
     */

    public boolean isClosed()
    {
        return closed;
    }

    /**
     * Release those resources used on the server by the Plan object.
     * @exception dbexcpException SQLException
     */

    public void planReleaseResources() throws dbexcpException
    {
        // Eliminate the cached plan and command from consideration.  The
        //  cached plan and command are also set to null as they always
        //  go together.

        if (cachedEntry != null)
        {
            // The cached entry and the command are dropped together. After this, the statement
            // must be compiled again before it can execute.
            cachedEntry.close();
            cachedEntry = null;
        }
        command = null;
    }

    /**
     * Release those resources used on the server by the ResultSet object.
     */

    public void rsClear()
    {
        if (resultSet != null)
        {
            resultSet.close();
        }
    }

    /**
     * Close ResultSet for the index specified. Index specified gives
     * the ResultSet to close.
     * @param index to specify result set to close.
     * @exception dbexcpException SQLException
     */

    public void rsClose(int index)
        throws dbexcpException
    {
        connection.isConnectionValid();

        // Only the result set at the current index is closed. Closing the last one, or any index
        // at or beyond count - 1, releases the statement and commits conditionally.
        if (index == resultSetIndex)
        {
            resultSet.close();
        }
        if (index >= (resultSetCount - 1))
        {
            releaseResources();
            condCommit(this);
        }
    }

    /**
     * Sets the row count.
     * @exception dbexcpException SQLException
     */
    public void setRowCount() throws dbexcpException
    {

        rowCount = command.getRowsAffected();
    }

    /**
     * Release the open resources of Statement.
     * @exception dbexcpException SQLException
     */

    public void scanReleaseResources()
        throws dbexcpException
    {
        // The flag is tested once without the lock, then again under monitor. If two threads (for
        // example a cancel and a close) both pass the first test, only one of them calls
        // command.releaseResources.
        if (resourcesAllocated)
        {
            synchronized (monitor)
            {
                if (resourcesAllocated)
                {
                    // release all the resources attached to the command
                    command.releaseResources();
                    // The flag is cleared only after the command released its resources. If that
                    // call throws, the flag stays true and a later call tries again.
                    resourcesAllocated = false;
                }
            }
        }
    }

    /**
     * Sets the row position for the result set, based on which row
     * the row position should be set to
     * @param row
     * @throws dbexcpException SQLException
     */
    public void setToRow(int row)
        throws dbexcpException
    {
        ((selectCommand)command).setToRow(row);
    }

    /**
     * Clears the row cache for the table being accessed
     */
    public void clearRowCache()
    {
        if (command.getCommandId() == 1
            || command.getCommandId() == 30
            || command.getCommandId() == 31)
        {
            ((selectCommand)command).clearRowCache();
        }
    }

    /**
     * Check whether the cancel flag has been set
     */
    public boolean getCancelFlag()
    {
        return cancelFlag;
    }

    /**
     * Get a ResultSet for the output parameters.
     *
     * @param result
     * @return apiResultSet
     * @throws dbexcpException SQLException
     */
    public apiResultSet getOutputParamResultSet(Object [] result)
        throws dbexcpException
    {
        // Each output value is cast to String, so any other element type throws
        // ClassCastException.
        apiResultSet rs = new apiResultSet(this);

        if (null != result && result.length > 0)
        {
            for (int i = 0; i < result.length; i++)
            {
                rs.addValue(new dtString((String)result[i]));
            }
        }
        return rs;
    }

    /**
     * Get the SQL string originally compiled.
     * @return String
     */
    public String getSQLString()
    {
        return sqlString;
    }

    /**
     * Release the resources of the statement if it has
     * returned the last result set.
     */
    void releaseFinishedResources()
        throws dbexcpException
    {
        // releaseFinishedResources frees the scan only after the index has moved past the last
        // result set. For example, with 2 result sets, this happens once resultSetIndex reaches 3.
        if (resultSetIndex - 1 >= command.getResultSetCount())
        {
            scanReleaseResources();
        }
    }

    /**
     * Cancel and release the resources for this statement.  If
     * the statement is busy, the resources will instead be
     * released at the end of statement execution.
     */
    void cancelAndRelease()
        throws dbexcpException
    {
        // A block cursor (cursor type with 512 in bits 8 to 11) on a select is not cancelled while
        // the current transaction is in state 2. Instead tablesNeedLock is set so the next fetch,
        // insert, update, delete or refresh locks the tables again through lockTablesIfNeeded, and
        // the statement keeps its resources.
        if (blockCursor && isSelect)
        {
            transxnBase currentTxn = transxnManager.getTxnManager().
                getCurrentTransaction();
            // in transaction state 2 the statement is not cancelled; the
            // tables are locked again on the next row access instead
            if (currentTxn != null && 
                currentTxn.getTRNState() == 2)
            {
                tablesNeedLock = true;
                return;
            }
        }
        // The flag is set before the busy check so a statement that is executing sees it in its
        // own finally block. There checkCancelled releases the resources once execution ends,
        // because they are not released here while busy.
        cancelFlag = true;
        synchronized (monitor)
        {
            // isBusy is read under the same monitor that setBusy writes. A statement that has not
            // yet been marked busy can therefore be released here, while one already marked busy
            // is left to clean up on its own.
            if (!isBusy())
            {
                scanReleaseResources();
            }
        }
    }

    /**
     * Release the resources if the statement releases on commit,
     * otherwise close it.
     */
    void releaseOrClose() throws dbexcpException
    {
        if (releaseOnCommit)
        {
            releaseResources();
        }
        else
        {
            close();
        }
    }

    /**
     * Check whether the cancel flag has been set, and release resources
     * if so.  
     */
    boolean checkCancelled()
        throws dbexcpException
    {
        if (cancelFlag)
        {
            releaseResources();
            return true;
        }
        return false;
    }

    /**
     * True while the statement holds an open cursor: a select executed and not yet released.
     */
    boolean isCursorOpen()
    {
        return isSelect && resourcesAllocated && !closed;
    }

    /**
     * Is the current command a select command
     */
    boolean isSelectCommand()
    {
        return isSelect;
    }

    /**
     * The garbage handler.
     */
    protected void finalize()
    {
        // The cache entry is closed here as well, for statements collected without being closed.
        // cachedEntry is not cleared, unlike in planReleaseResources.
        if (cachedEntry != null)
        {
            cachedEntry.close();
        }
    }

    // Clear all the bind parameters from this statement.
    public void clearBindParameters() throws dbexcpException
    {
        clearBindData();
    }

    public void clearBindData() throws dbexcpException
    {
        if (bindParameters == null)
        {
            return;
        }

        int bindParameterSize = bindParameters.length;
        for (int i = 0; i < bindParameterSize; i++)
        {
            apiBindParameter p = bindParameters[i];
            if (p != null)
            {
                p.releaseResources();
            }
            // Setting the local variable to null leaves the array slot unchanged, so
            // bindParameters still holds the released parameters.
            p = null;
        }
        if (command != null)
        {
            command.clearBindData();
        }
    }

    /**
     * Clear the cancel flag.
     */
    private void clearCancelFlag()
    {
        cancelFlag = false;
    }

    /**
     * Ensure that the result set object is created.
     */
    private void ensureResultSet()
        throws dbexcpException
    {
        if (resultSet == null)
        {
            resultSet = new apiResultSet(this);
        }
    }

    /**
     * Query if is busy.
     */
    private boolean isBusy()
    {
        return busy;
    }

    /**
     * Set the cached entry.  
     */
    private void setCachedEntry(apiCachedEntry anEntry)
    {
        cachedEntry = anEntry;
    }

    /**
     * Check cancelled state, and set busy state.
     */
    private void markBusy(boolean set)
        throws dbexcpException
    {
        checkCancelled();
        setBusy(set);
    }

    /**
     * Set the busy flag.
     */
    private void setBusy(boolean set)
    {
        synchronized (monitor)
        {
            busy = set;
        }
    }

    /**
     * Returns if this statements survive commits.
     */
    public boolean survivesCommit()
    {
        return survivesCommitFlag;
    }

    /**
     * Add the data of the fetched row to the result set.
     * Returns null if there was no row.
     */
    private apiResultSet collectRows(collxnIEnumerator exp)
        throws dbexcpException
    {
        dtInterface v;
        boolean exists = false;

        if (exp != null)
        {
            while (exp.hasMoreElements())
            {
                expBase exptmp = (expBase)exp.nextElement();
                v = exptmp.getData();
                resultSet.addValue(v);
            }
            exp.releaseResources();
            exists = true;
        }
        // The result set is returned whenever an enumerator was given, even one with no elements.
        // Null means the cursor returned no enumerator.
        return exists ? resultSet : null;
    }

    /**
     * Add the output parameter values to the result set.
     * Returns null if there were none.
     */
    private apiResultSet collectOutputParams(Object [] result)
        throws dbexcpException
    {
        boolean exists = false;

        if (null != result && result.length > 0)
        {
            for (int i = 0; i < result.length; i++)
            {
                resultSet.addValue(new dtString((String)result[i]));
            }
            exists = true;
        }
        return exists ? resultSet : null;
    }

    private void lockTablesIfNeeded()
        throws dbexcpException
    {
        if (tablesNeedLock)
        {
            transxnManager.getTxnManager().condStartTransaction();
            ((selectCommand)command).lockTablesAndCheckConsistency(true);
            transxnBase currentTxn = transxnManager.getTxnManager().
                getCurrentTransaction();
            session sess = connection.getSession();
            collxnIEnumerator enumTable = sess.getTempTableList();
            while (enumTable.hasMoreElements())
            {
                ((tableITempTable)enumTable.nextElement()).
                    lockTable(currentTxn, (byte)6);
            }
            // The flag is cleared only after all locks succeed. If locking throws, the next access
            // tries again.
            tablesNeedLock = false;
        }
    }
}
