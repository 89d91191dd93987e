/*
 * Backs up selected tables into gzip-compressed .bak files, or into a stream supplied by a
 * toolsBackupTable spec. The set of tables comes from parseParams, or from a single-table spec,
 * and resolveTables then turns the names into defTable objects, prepares the output directory and
 * locks every table. backup writes each table's pages through a backupTablePages subclass chosen
 * by organization type, and ends with a final header. Those writers call back into
 * openOutputStream when a write fails, into incPageCount to count progress and into isCancelled to
 * stop early. The page count feeds progress events sent to the optional listener.
 */
package com.taldevex.backup;

import com.taldevex.btree.btreeBackupTablePages;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchema;
import com.taldevex.def.defTable;
import com.taldevex.file.fileNameFilter;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.lock.lockKey;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableBackupTablePages;
import com.taldevex.tools.toolsBackup;
import com.taldevex.tools.toolsBackupEvent;
import com.taldevex.tools.toolsBackupTable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

/**
* Backups database tables.
*/

public class backupTables implements toolsBackup
{
	/**
	 * Holds String names until resolveTables ends; from then on it holds defTable objects, which
	 * backup and lockTables cast to.
	 */
	private collxnVector tableNames; // Name of tables to include in backup

	private String fileName;
	private String directory;
	private String schemaName;
	// 0: named tables, 1: all tables of a schema, 2: all tables of the database
	private int scope = 0;
	private toolsBackupTable backupTableSpec;
	private backupListener listener;
	private int reserved = 0;
	private backupTablesHeader header;
	private OutputStream out = null;
	/**
	 * Parallel to the resolved tableNames: true where the table lock request returned status 1.
	 */
	private boolean[] tableLocked = null;
	private int pageCount = 0;

	public backupTables()
	{
		tableNames = new collxnVector(10);
	}

	/**
	 * Backup of the single table described by the given specification
	 */
	public backupTables(toolsBackupTable backupTableSpec, backupListener listener) throws dbexcpException
	{
		this.backupTableSpec = backupTableSpec;
		this.listener = listener;
		this.tableNames = new collxnVector(1);
		this.tableNames.addElement(backupTableSpec.getTableName());
		this.schemaName = backupTableSpec.getSchemaName();
		resolveTables();
	}

	/**
	 * Backs up the tables selected by the parameter string.
	 *
	 * @param srcFileName Not used.
	 * @param parm    User defined parameter to pass to backup routine
	 */
	public void copyDatabaseFiles(String[] srcFileName, String parm) throws Exception
	{
		parseParams(parm);
		resolveTables();
		backup();
	}

	/**
	 * Perform the actual backup
	 */
	public int backup() throws dbexcpException
	{
		if (backupTableSpec != null)
			out = backupTableSpec.getOutputStream();
		else
			out = openOutputStream();

		try
		{
			header = new backupTablesHeader();
			// The header is written again at the end with init(true); openOutputStream also writes
			// it at the start of each continuation file.
			header.init(false);

			for (int i = 0, size = tableNames.size(); i < size; i++)
			{
				defTable defTable = (defTable)tableNames.elementAt(i);

				header.setTableInfo(defTable);

				switch (defTable.getTableOrgType())
				{
					case 1:
						new tableBackupTablePages(header, defTable, out, this).backup();
						break;
					case 2:

						new btreeBackupTablePages(header, defTable, out, this).backup();
						break;
					default:
						// other organizations are not backed up
						break;
				}
			}

			header.init(true);
			header.writeHeader(out);
		}
		catch (dbexcpException e)
		{
			if (e.getErrorCode() == 25035)
				return -1;
			else
				throw e;
		}
		finally
		{
			try
			{
				out.flush();

				// A stream from the spec belongs to the caller, so it is flushed but not closed;
				// files opened here are closed.
				if (backupTableSpec == null)
					out.close();
			}
			catch (IOException e)
			{
				throw new dbexcpException(25419, e.getMessage());
			}
		}

		return pageCount;
	}

	/**
	 * open outputstream
	 */
	OutputStream openOutputStream() throws dbexcpException
	{
		String fName = null;

		fName = fileName;

		try
		{
			if (backupTableSpec != null)
				throw new IOException("End of File");

			if (out != null)
			{
				out.flush();
				out.close();
			}

			if (header != null)
		 	{
				header.incSeqNo();
				fName += "$" + header.getSeqNo();
			}

			fName += ".bak";
			out = new GZIPOutputStream(
				filePrivilegedAccess.createOutputStream(new File(directory, fName)));

			if (header != null)
				header.writeHeader(out);
		}
		catch (IOException e)
		{
			String message[] = {
				directory + "/" +
				fName + " open error " +
				e.getMessage() +
				" with IOException: " + e.getMessage()
			};

			throw new dbexcpException(75000, message);
		}

		return out;
	}

	/**
	 * Convert the backup parms to a string and display for debugging
	 */
	public String toString()
	{
		StringBuffer strBuffer = new StringBuffer(100);
		strBuffer.append("Name: " + fileName + "\n");
		strBuffer.append("Path: " + directory + "\n");
		strBuffer.append("Tables: ");
		strBuffer.append(tableNames);
		strBuffer.append("\n");

		return strBuffer.toString();
	}

    /**
     * A quoted name loses its first and last characters and keeps its case, so "\"Dept\"" becomes
     * Dept; an unquoted name is upper-cased, so emp becomes EMP.
     */
    public static String convert(String in)
    {
		if (in.startsWith("\""))
			return in.substring(
				// skip begin and end punctuation
				1, in.length() - 1);
		else
			return in.toUpperCase();
    }

	public boolean isCancelled()
	{
		return backupTableSpec == null ? false : backupTableSpec.getCancel();
	}

	public void incPageCount()
	{
		++pageCount;

		// A progress event is attempted at every 100th page, for example at 100 and 200 but not at
		// 201.
		if (pageCount % 100 == 0)
			sendEvent();
	}

	public void sendEvent()
	{
		// An event is sent only while the listener has no pending work, so an unconsumed event is
		// never replaced.
		if ((listener != null) &&
			(listener.getHaveWork() == false))
		{
			listener.setHaveWork(true, new toolsBackupEvent(backupTableSpec,
														 	1,
														 	null, pageCount));
		}
	}

	/**
	 * Parse the parameter string into attribute=value pairs.
	 *
	 * @param parmString attribute1=<value1> attribute2=<value2> ...
	 */
	private void parseParams(String parmString) throws dbexcpException
	{
		if (parmString == null)
		    return; // take defaults

		StringTokenizer propst = new StringTokenizer(parmString);
		String token;
		String prop;
		String value;
		StringTokenizer valuest;

		try
		{
			while(propst.hasMoreTokens())
			{
				token = propst.nextToken();
				valuest = new StringTokenizer(token, "=");

				prop = valuest.nextToken();

				if (prop.equalsIgnoreCase("tables"))
				{
					value = valuest.nextToken();
					valuest = new StringTokenizer(value, ",");

					while(valuest.hasMoreTokens())
					{
						value = valuest.nextToken();
						tableNames.addElement(convert(value));
					}
				}
				else if (prop.equalsIgnoreCase("schema"))
					schemaName = convert(valuest.nextToken());
				else if (prop.equalsIgnoreCase("filename"))
				    fileName = valuest.nextToken();
				else if (prop.equalsIgnoreCase("path"))
				    directory = valuest.nextToken();
				else
				{
					String args[] = { token };

					throw new dbexcpException(10005, args);
				}
			}
		}
		catch (Exception e)
		{
			throw new dbexcpException(25032,
				"parameter parse error");
		}
	}

	private void resolveTables() throws dbexcpException
	{
		defSchema defSchema = null;

		// No schema with no table names means the whole database (scope 2); table names without a
		// schema fail with 15013; a schema with no names means all of its tables (scope 1).
		if (schemaName == null)
		{
			if (tableNames.size() != 0)
			{
				String args[] = { schemaName };

				throw new dbexcpException(15013, args);
			}

			scope = 2;
		}
		else
 		{
			if (tableNames.size() == 0)
				scope = 1;
		}

		syscatTables syscatTables = new syscatTables();

       	switch (scope)
		{
			case 0: // named tables
				defSchema = new defSchema();

				if (!defSchema.getDefinition(
					new parseToken(schemaName)))
				{
					String args[] = { schemaName };

					throw new dbexcpException(15013, args);
				}

				break;

			case 1: // all tables of a schema
				defSchema = new defSchema();

				if (!defSchema.getDefinition(
					new parseToken(schemaName)))
				{
					String args[] = { schemaName };

					throw new dbexcpException(15013, args);
				}

				syscatTables.putSchemaId(defSchema.getSchemaId());

				collxnVector tables =
					syscatTables.selectRowArray(1);

				for (int i = 0, size = tables.size(); i < size; i++)
				{
       				syscatTables = (syscatTables)tables.elementAt(i);
					tableNames.addElement(syscatTables.getTableName());
				}

				break;

			case 2: // all tables of the database
				collxnVector allTables =
					syscatTables.selectRowArray(0);

				for (int i = 0, size = allTables.size(); i < size; i++)
				{
       				syscatTables = (syscatTables)allTables.elementAt(i);
					tableNames.addElement(syscatTables.getTableName());
				}
		}

		// check table validity; only tables with an id above 1000 are kept
		collxnVector tables = new collxnVector(tableNames.size());

		for (int i = 0, size = tableNames.size(); i < size; i++)
		{
			String tableName = (String)tableNames.elementAt(i);
			defTable table = defTable.getDefTable(
				defSchema, new parseToken(tableName));

			if (table == null)
			{
				String args[] = { schemaName, tableName };

				throw new dbexcpException(15009, args);
			}
			else if (table.getTableId() > 1000)
				tables.addElement(table);
		}

		tableNames = tables;

		if (tableNames.size() == 0)
		{
       		String args[] =
            	{ schemaName + ".null" };

        	throw new dbexcpException(15009, args);
		}

		// Files are prepared only when writing to this class's own files; the tables are locked in
		// both cases.
		if (backupTableSpec == null)
			prepareFiles();

		lockTables();
	}

	/**
	 * create the backup directory if needed and
	 * delete any file matching filename*.bak in it
	 */
	private void prepareFiles() throws dbexcpException
	{
		if (fileName == null)
			if (tableNames.size() == 0)
				fileName = sessionManager.getCurrentDatabase().getDatabaseName() +
					"_" + schemaName;
			else
				fileName = sessionManager.getCurrentDatabase().getDatabaseName() +
					"_" + tableNames.elementAt(0);

		if (directory == null)
			directory = sessionManager.getCurrentDatabase().getDbProps().getStrValue(
				"database.home") + File.separator + "backup";

		File file = new File(directory);

		try
		{
			if (!filePrivilegedAccess.exists(file))
			{
				if (!filePrivilegedAccess.mkdirs(file))
				{
					String message[] = { directory + " can not be created" };

					throw new dbexcpException(75000, message);
				}
			}
			else if (! filePrivilegedAccess.isDirectory(file))
			{
				String message[] = { directory + " not a valid directory" };

				throw new dbexcpException(75000, message);
			}

			File matchingFile = null;
			String fileList[] =	filePrivilegedAccess.list(file, new fileNameFilter(fileName, ".bak"));

			if (fileList == null)
				return;

			for (int i = 0; i < fileList.length; i++)
				filePrivilegedAccess.delete(new File(file, fileList[i]));
		}
		catch (IOException e)
		{
			throw new dbexcpException(25419, e.getMessage());
		}
	}

	private void lockTables() throws dbexcpException
	{
		database database = sessionManager.getCurrentDatabase();
        tableLocked = new boolean[tableNames.size()];
		int lockOccurred = 0;

		for (int i = 0; i < tableNames.size(); i++)
		{
			defTable defTable = (defTable)tableNames.elementAt(i);

			// Requests a table lock of mode 3 on each resolved table in the current transaction.
			int lockStatus =
				database.getLockManager().getTableLock(
				database.getTxnManager().getCurrentTransaction(),
				new lockKey(defTable.getTableId()),
				(byte) 3, true, false);

			tableLocked[i] = lockStatus == 1;
		}

		// Flush table pages
		cacheManager.getCacheManager().writeAllBuffers();
	}

	private void unlockTable(int i) throws dbexcpException
	{
		// Releases only a lock that lockTables recorded as acquired for index i.
		if (tableLocked[i])
		{
			database database = sessionManager.getCurrentDatabase();
			database.getLockManager().releaseLock(
				database.getTxnManager().getCurrentTransaction(),
					new lockKey(((defTable)tableNames.elementAt(i)).getTableId()),
					(byte) 3);
		}
	}
}
