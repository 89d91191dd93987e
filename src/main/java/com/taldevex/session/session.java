/*
 * Holds the per-connection state of a database session: user and role identity, schema and search
 * path, the attached transaction, registered statements and their warnings, temporary tables,
 * cached routines and integer-keyed properties. Both constructors seed defaults and then call
 * initDefaults, which stores isolation in property 4 and read-only mode in property 3. While no
 * transaction is attached, isolation and read-only queries read these properties; once one is
 * attached, they defer to it. Closed temporary tables that were not dropped wait in a pending list
 * until dropTempTables drops them, starting and committing an implicit transaction if none is
 * open. setCurrentStatement records a start time that validateStatement checks against the
 * statement's query timeout.
 */
package com.taldevex.session;

import com.taldevex.api.apiStatement;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.monitor.monitorStat;
import com.taldevex.table.tableITempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;

import java.sql.Connection;
import java.text.Collator;
import java.util.Locale;

public class session
{
	/**
	 * Builds the session properties from the database's default session properties through
	 * dbgaMain, and takes a fresh id from sessionManager; the third string argument is not stored.
	 * initDefaults has to run last because it reads both sessionIniProps and database.
	 */
	public session(database database, String s, String s1, String s2)
	{
		userId = -1;
		currentRoleName = "";
		currentRoleId = -1;
		dbOwnerName = "";
		dbOwnerId = 0;
		collator = null;
		locale = null;
		savedPath = new collxnVector();
		savedSchemaName = null;
		pathSaved = false;
		sqlCachingOn = true;
		clearSQLCache = false;
		constraintMode = -1;
		internalSessionFlag = false;
		this.database = database;
		sessionIniProps = dbgaMain.setSessionProps(this.database.getDefDbSessProps());
		sessionId = sessionManager.getNextSessionId();
		userName = s;
		password = s1;
		currentSchemaName = "POINTBASE";
		currentPath = new collxnVector();
		currentPath.addElement("POINTBASE");
		sqlStatementWarnings = new collxnVector();
		sqlStatements = new collxnVector();
		autoCommit = true;
		properties = new collxnIntToObjHashtable();
		initDefaults();
	}

	/**
	 * Works like the other constructor but uses the given iniProps as they are. They are assigned
	 * before initDefaults because that method reads the configured isolation level from them.
	 */
	public session(database database, String s, String s1, String s2, dbgaSessionIniProps iniProps)
	{
		userId = -1;
		currentRoleName = "";
		currentRoleId = -1;
		dbOwnerName = "";
		dbOwnerId = 0;
		collator = null;
		locale = null;
		savedPath = new collxnVector();
		savedSchemaName = null;
		pathSaved = false;
		sqlCachingOn = true;
		clearSQLCache = false;
		constraintMode = -1;
		internalSessionFlag = false;
		sessionIniProps = iniProps;
		this.database = database;
		sessionId = sessionManager.getNextSessionId();
		userName = s;
		password = s1;
		currentSchemaName = "POINTBASE";
		currentPath = new collxnVector();
		currentPath.addElement("POINTBASE");
		sqlStatementWarnings = new collxnVector();
		sqlStatements = new collxnVector();
		autoCommit = true;
		properties = new collxnIntToObjHashtable();
		initDefaults();
	}

	/**
	 * Inserting at index 0 puts the newest schema at the front of the search path.
	 */
	public void addCurrentPath(String s)
	{
		currentPath.insertElementAt(s, 0);
	}

	public void addProperty(int i, Object obj)
	{
		properties.put(i, obj);
	}

	public void addSQLStatement(apiStatement statement)
	{
		if (statement != null)
			sqlStatements.addElement(statement);
	}

	/**
	 * A warning whose SQL message equals one already queued is dropped, so an identical warning
	 * raised repeatedly is reported only once.
	 */
	public void addSQLStatementWarning(dbexcpException warning)
		throws dbexcpException
	{
		String s = null;
		collxnIEnumerator warnings = sqlStatementWarnings.elements();
		while (warnings.hasMoreElements())
		{
			s = ((dbexcpException)warnings.nextElement()).getSQLMessage();
			if (s.equals(warning.getSQLMessage()))
				return;
		}
		sqlStatementWarnings.addElement(warning);
	}

	public boolean getAutoCommit()
	{
		return autoCommit;
	}

	public boolean getInternalSessionFlag()
	{
		return internalSessionFlag;
	}

	public void setInternalSessionFlag(boolean flag)
	{
		internalSessionFlag = flag;
	}

	public void setSessionIniProps(dbgaSessionIniProps iniProps)
	{
		sessionIniProps = iniProps;
	}

	/**
	 * With no transaction attached, property 3 decides: 1 means read-only and 2 read-write, the
	 * values setReadOnly and initDefaults write. An attached transaction's own mode takes
	 * precedence.
	 */
	public boolean isReadOnly()
	{
		if (currentTransaction == null)
		{
			int j = ((Integer)getProperty(3)).intValue();
			return j == 1;
		} else
		{
			return currentTransaction.isReadOnly();
		}
	}

	public boolean isSQLCachingOn()
	{
		return sqlCachingOn;
	}

	public boolean isClearSQLCache()
	{
		return clearSQLCache;
	}

	public collxnVector getCurrentPath()
	{
		return currentPath;
	}

	public transxnBase getCurrentTransaction()
	{
		return currentTransaction;
	}

	public int getIsolation()
	{
		int i = 0;
		if (currentTransaction == null)
		{
			i = ((Integer)getProperty(4)).intValue();
		} else
		{
			i = currentTransaction.getIsolationLevel();
		}
		return i;
	}

	public jdbcConnection getJDBCConnection()
	{
		return jdbcConnection;
	}

	public String getDatabaseName()
	{
		return database.getDatabaseName();
	}

	public String getDBOwnerName()
	{
		return dbOwnerName;
	}

	public int getDBOwnerId()
	{
		return dbOwnerId;
	}

	public String getPassword()
	{
		return password;
	}

	public Object getProperty(int i)
	{
		return properties.get(i);
	}

	public String getCurrentSchemaName()
	{
		return currentSchemaName;
	}

	public int getSessionId()
	{
		return sessionId;
	}

	public collxnIEnumerator getSQLStatementList()
		throws dbexcpException
	{
		return sqlStatements.elements();
	}

	public collxnIEnumerator getSQLStatementWarnings()
	{
		return sqlStatementWarnings.elements();
	}

	public final void clearSQLStatementWarnings()
	{
		sqlStatementWarnings.removeAllElements();
	}

	public String getUserName()
	{
		return userName;
	}

	public int getUserId()
	{
		return userId;
	}

	public String getCurrentRoleName()
	{
		return currentRoleName;
	}

	public int getCurrentRoleId()
	{
		return currentRoleId;
	}

	public void removeProperty(int i)
	{
		properties.remove(i);
	}

	public void removeSQLStatement(apiStatement statement)
	{
		sqlStatements.removeElement(statement);
	}

	public void setAutoCommit(boolean flag)
	{
		autoCommit = flag;
	}

	/**
	 * Changes are refused while a transaction is attached. A value outside 0..4 is ignored without
	 * error; for example, setIsolation(5) leaves property 4 unchanged.
	 */
	public void setIsolation(int i)
		throws dbexcpException
	{
		if (currentTransaction != null)
		{
			String as[] = {
				"Cannot set Transaction Isolation"
			};
			throw new dbexcpException(25402, as);
		}
		if (i < 0 || i > 4)
			return;
		addProperty(4, new Integer(i));
	}

	/**
	 * Clearing read-only fails with 25021 while isolation is 3, the level initDefaults forces for
	 * read-only media. Property 3 becomes 1 for read-only and 2 otherwise.
	 */
	public void setReadOnly(boolean flag)
		throws dbexcpException
	{
		if (currentTransaction != null)
		{
			String as[] = {
				"Cannot set Transaction Mode"
			};
			throw new dbexcpException(25402, as);
		}
		if (!flag && ((Integer)getProperty(4)).intValue() == 3)
			throw new dbexcpException(25021);
		addProperty(3, new Integer(!flag ? 2 : 1));
	}

	public void setCurrentPath(collxnVector path)
	{
		currentPath = path;
	}

	/**
	 * Detaching the transaction resets the session-level constraint mode to -1 and discards the
	 * per-constraint map, so those settings do not carry into the next transaction. A newly
	 * attached transaction is linked back to this session.
	 */
	public void setCurrentTransaction(transxnBase transaction)
	{
		if (transaction == null)
		{
			constraintMode = -1;
			constraintModeHash = null;
		}
		currentTransaction = transaction;
		if (currentTransaction != null)
			currentTransaction.setSession(this);
	}

	public int getSetConstraintMode()
	{
		return constraintMode;
	}

	public collxnIntToIntHashtable getSetConstraintModeHash()
	{
		return constraintModeHash;
	}

	/**
	 * The cast requires the argument to be a jdbcConnection; any other Connection causes a
	 * ClassCastException.
	 */
	public void setJDBCConnection(Connection connection)
	{
		jdbcConnection = (jdbcConnection)connection;
	}

	public void setDBOwnerName(String s)
	{
		dbOwnerName = s;
	}

	public void setDBOwnerId(int i)
	{
		dbOwnerId = i;
	}

	public void setPassword(String s)
	{
		password = s;
	}

	public void setSchemaName(String s)
	{
		currentSchemaName = s;
	}

	public void setSQLCaching(boolean flag)
	{
		sqlCachingOn = flag;
	}

	public void setClearSQLCache(boolean flag)
	{
		clearSQLCache = flag;
	}

	public void setUserName(String s)
	{
		userName = s;
	}

	public void setUserId(int i)
	{
		userId = i;
	}

	public void setCurrentRoleName(String s)
	{
		currentRoleName = s;
	}

	public void setCurrentRoleId(int i)
	{
		currentRoleId = i;
	}

	public Collator getCollator()
	{
		return collator;
	}

	/**
	 * Copies the path elements and the schema only once. Further calls do nothing until a restore
	 * or clear, so nested saves keep the outermost state.
	 */
	public synchronized void saveCurrentPath()
	{
		if (!pathSaved)
		{
			savedPath.addElements(currentPath.elements());
			savedSchemaName = currentSchemaName;
			pathSaved = true;
		}
	}

	/**
	 * Refills the existing currentPath vector in place, so callers holding it from getCurrentPath
	 * see the restored path. It then clears the saved state so that the next save captures again.
	 */
	public synchronized void restoreCurrentPath()
	{
		if (pathSaved)
		{
			currentPath.removeAllElements();
			currentPath.addElements(savedPath.elements());
			currentSchemaName = savedSchemaName;
			clearSavedCurrentPath();
		}
	}

	public synchronized void clearSavedCurrentPath()
	{
		savedPath.removeAllElements();
		savedSchemaName = null;
		pathSaved = false;
	}

	public void addTempTable(tableITempTable tempTable)
	{
		if (tempTables == null)
			tempTables = new collxnVector();
		tempTables.addElement(tempTable);
	}

	/**
	 * Scans linearly by table id under the list's lock. Returns false if no temporary table was
	 * ever added.
	 */
	public boolean ActiveTempTablesExist(int i)
	{
		if (tempTables == null)
		{
			return false;
		} else
		{
			synchronized (tempTables)
			{
				for (int j = 0; j < tempTables.size(); j++)
				{
					tableITempTable tempTable = (tableITempTable)tempTables.elementAt(j);
					if (tempTable.getTableId() == i)
						return true;
				}

			}
			return false;
		}
	}

	/**
	 * Returns at once if the table is not registered. When flag is set and the attached
	 * transaction is in state 0, the table is dropped immediately, and a failure is logged rather
	 * than thrown. A table that is still not dropped afterwards is queued for dropTempTables.
	 */
	public void closeTempTable(tableITempTable tempTable, boolean flag)
	{
		transxnBase transaction;
		if (tempTables == null)
			return;
		synchronized (tempTables)
		{
			boolean flag1 = tempTables.removeElement(tempTable);
			if (!flag1)
				return;
			transaction = getCurrentTransaction();
			if (transaction != null)
			{
				if (flag && transaction.getTRNState() == 0)
					try
					{
						tempTable.dropTable(transaction);
					}
					catch (dbexcpException e)
					{
						sessionManager.getSessionManager();
						sessionManager.printErrorInfo("Dropping temporary table with err : ", e);
					}
			}
			if (!tempTable.isDropped())
			{
				if (pendingDropTempTables == null)
					pendingDropTempTables = new collxnVector();
				pendingDropTempTables.addElement(tempTable);
			}
		}
	}

	/**
	 * First clears the deferred constraints of any attached transaction. With flag true, every
	 * temporary table is closed; otherwise only tables with commit behavior 1 are closed, and the
	 * queued pending drops are executed. Each branch starts an implicit transaction only when none
	 * is attached, and commits it afterwards.
	 */
	public void dropTempTables(boolean flag)
		throws dbexcpException
	{
		boolean flag1 = getCurrentTransaction() != null;
		if (flag1)
			getCurrentTransaction().clearDeferredConstraint();
		if (flag)
		{
			if (tempTables != null)
			{
				boolean flag2 = beginImplicitTransaction();
				synchronized (tempTables)
				{
					collxnIEnumerator tables = tempTables.elements();
					while (tables.hasMoreElements())
					{
						tableITempTable tempTable = (tableITempTable)tables.nextElement();
						tempTable.close();
					}
				}
				if (flag2)
				{
					transxnBase commit = new transxnCommit();
					commit.execute();
				}
			}
		} else
		{
			if (tempTables != null)
				synchronized (tempTables)
				{
					for (int i = 0; i < tempTables.size(); i++)
					{
						tableITempTable tempTable = (tableITempTable)tempTables.elementAt(i);
						if (tempTable.getCommitBehavior() == 1)
						{
							tempTable.close();
							// Stepping i back re-reads slot i, into which the next table shifts
							// once close has removed this one from tempTables, as closeTempTable
							// does.
							i--;
						}
					}

				}
			if (pendingDropTempTables == null)
				return;
			collxnIEnumerator pending = pendingDropTempTables.elements();
			if (pending.hasMoreElements())
			{
				boolean flag3 = beginImplicitTransaction();
				while (pending.hasMoreElements())
				{
					tableITempTable tempTable = (tableITempTable)pending.nextElement();
					// The transaction here is either the implicit one just started or the one the
					// caller already had attached.
					tempTable.dropTable(getCurrentTransaction());
				}
				// The pending list is emptied only after every drop has returned; if dropTable
				// throws, the list stays intact and the commit is skipped.
				pendingDropTempTables.removeAllElements();
				if (flag3)
				{
					transxnBase commit = new transxnCommit();
					commit.execute();
				}
			}
		}
	}

	public dbgaSessionIniProps getSessionIniProps()
	{
		return sessionIniProps;
	}

	/**
	 * Returns a shared empty enumeration when no temporary tables exist, so callers need not check
	 * for null.
	 */
	public collxnIEnumerator getTempTableList()
	{
		if (tempTables == null)
			return collxnVector.m_nullEnum;
		else
			return tempTables.elements();
	}

	public tableITempTable getTempTable(int i)
	{
		if (tempTables != null)
		{
			for (int j = 0; j < tempTables.size(); j++)
			{
				tableITempTable tempTable = (tableITempTable)tempTables.elementAt(j);
				if (tempTable.getTableId() == i)
					return tempTable;
			}

		}
		return null;
	}

	/**
	 * Returns null when nothing is cached under the id, or when no routine has been cached yet;
	 * putCachedRoutine creates the table on first use.
	 */
	public Object getCachedRoutine(int i)
	{
		Object obj = null;
		if (cachedRoutines != null)
			obj = cachedRoutines.get(i);
		return obj;
	}

	public void putCachedRoutine(int i, Object obj)
	{
		if (cachedRoutines == null)
			cachedRoutines = new collxnIntToObjHashtable();
		cachedRoutines.put(i, obj);
	}

	/**
	 * A null name is stored as the null buffer range rather than as null. The name is kept in
	 * property 8 and also passed to the attached transaction, if there is one.
	 */
	public void setTransactionName(String s)
		throws dbexcpException
	{
		bufferRange name = null;
		if (s == null)
			name = bufferRange.getNullBufferRange();
		else
			name = new bufferRange(s);
		addProperty(8, name);
		transxnBase transaction = getCurrentTransaction();
		if (transaction != null)
			transaction.setTransactionName(name);
	}

	/**
	 * With a transaction attached, the call is delegated to it. Otherwise i == 0 sets the mode for
	 * all constraints and discards per-constraint overrides, and any other i records an override
	 * for that key. For example, setConstraintMode(0, j) called after setConstraintMode(7, k)
	 * forgets the entry for 7.
	 */
	public void setConstraintMode(int i, int j)
	{
		transxnBase transaction = currentTransaction;
		if (transaction != null)
		{
			transaction.setConstraintMode(i, j);
		} else
		{
			if (i == 0)
			{
				constraintMode = j;
				constraintModeHash = null;
			} else
			{
				if (constraintModeHash == null)
					constraintModeHash = new collxnIntToIntHashtable();
				constraintModeHash.put(i, j);
			}
		}
	}

	public database getDatabase()
	{
		return database;
	}

	/**
	 * The start time is refreshed only for a statement with a non-zero timeout; otherwise the old
	 * value remains, and validateStatement reads it only for positive timeouts.
	 */
	public void setCurrentStatement(apiStatement statement)
	{
		currentStatement = statement;
		if (statement != null && statement.getQueryTimeout() != 0)
			startingTime = System.currentTimeMillis();
	}

	/**
	 * Throws 25039 if the statement was cancelled, and 25038 once elapsed whole seconds reach the
	 * timeout. For example, with timeout 5, a start at 10000 ms and the current time at 15400 ms,
	 * 5400 / 1000 = 5, which is >= 5, so 25038 is thrown.
	 */
	public void validateStatement()
		throws dbexcpException
	{
		if (currentStatement == null)
			return;
		if (currentStatement.getCancelFlag())
			throw new dbexcpException(25039);
		int i = currentStatement.getQueryTimeout();
		if (i > 0)
		{
			long l = System.currentTimeMillis();
			long l1 = (l - startingTime) / 1000L;
			if (l1 >= (long)i)
				throw new dbexcpException(25038);
		}
	}

	public String getAppContext()
	{
		return sessionIniProps.getStrValue("application.context");
	}

	public int getQueryTimeout()
	{
		if (currentStatement != null)
			return currentStatement.getQueryTimeout();
		else
			return 0;
	}

	public String getCurrentSQLString()
	{
		if (currentStatement != null)
			return currentStatement.getSQLString();
		else
			return "";
	}

	public long getStartingTime()
	{
		return startingTime;
	}

	public boolean getCancelFlag()
	{
		if (currentStatement != null)
			return currentStatement.getCancelFlag();
		else
			return false;
	}

	public monitorStat getMonitorStat()
	{
		return monitorStat;
	}

	public void setMonitorStat(monitorStat stat)
	{
		monitorStat = stat;
	}

	/**
	 * Sets property 6 to true. The configured isolation is mapped to the internal scale, and
	 * read-only media forces level 3. Level 3 is always paired with read-only property 1, which
	 * matches the check in setReadOnly.
	 */
	private void initDefaults()
	{
		addProperty(6, new Boolean(true));
		int i = mapIsolationLevel(getConfiguredIsolationLevel());
		if (database.isReadOnlyMedia())
			i = 3;
		addProperty(4, new Integer(i));
		if (i == 3)
			addProperty(3, new Integer(1));
		else
			addProperty(3, new Integer(2));
	}

	/**
	 * Maps 1 to 3, 2 to 4, 4 to 2 and 8 to 1; any other input also maps to 1.
	 */
	private int mapIsolationLevel(int i)
	{
		switch (i)
		{
		case 1: // '\001'
			return 3;

		case 8: // '\b'
			return 1;

		case 4: // '\004'
			return 2;

		case 2: // '\002'
			return 4;
		}
		return 1;
	}

	private int getConfiguredIsolationLevel()
	{
		return dbgaMain.convertTransactionIsolationLevelToInt(sessionIniProps.getStrValue("transaction.isolationlevel"));
	}

	/**
	 * Returns true only when it started a transaction, which tells the caller that it must commit.
	 * An existing transaction is reused and left to its owner.
	 */
	private boolean beginImplicitTransaction()
	{
		if (getCurrentTransaction() != null)
			return false;
		database.getTxnManager().startTransaction();
		return true;
	}

	private int sessionId;
	private database database;
	private String userName;
	private int userId;
	private String currentRoleName;
	private int currentRoleId;
	private String password;
	private String dbOwnerName;
	private int dbOwnerId;
	private String currentSchemaName;
	private collxnVector currentPath;
	private collxnVector sqlStatements;
	private collxnVector sqlStatementWarnings;
	private transxnBase currentTransaction;
	private boolean autoCommit;
	private jdbcConnection jdbcConnection;
	private collxnIntToObjHashtable properties;
	private Collator collator;
	private Locale locale;
	private collxnVector savedPath;
	private String savedSchemaName;
	private boolean pathSaved;
	private boolean sqlCachingOn;
	private boolean clearSQLCache;
	/**
	 * Created on first addTempTable; null means no table was ever added. The temporary-table
	 * methods also use it as their lock.
	 */
	private collxnVector tempTables;
	/**
	 * Holds tables that were closed but not dropped; dropTempTables drains it when called with
	 * flag false.
	 */
	private collxnVector pendingDropTempTables;
	private collxnIntToObjHashtable cachedRoutines;
	/**
	 * -1 means no session-level mode is set. It is reset together with constraintModeHash whenever
	 * the transaction is cleared.
	 */
	private int constraintMode;
	private collxnIntToIntHashtable constraintModeHash;
	private apiStatement currentStatement;
	private long startingTime;
	private boolean internalSessionFlag;
	private monitorStat monitorStat;
	private dbgaSessionIniProps sessionIniProps;
}
