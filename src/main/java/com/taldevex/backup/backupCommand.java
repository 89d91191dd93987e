/*
 * Runs a backup command of one of three kinds, chosen by backupType: copying all database files
 * through a toolsBackup class, running a user-named toolsBackup class with only a parameter
 * string, or copying the log files. execute first requires role id 6 or a DBA check to pass, then
 * dispatches. For database and log backups the backupManager calls must pair up: beginBackup with
 * endBackup, and markBackupStarted with markBackupEnded, even on failure. The rollforward header
 * is rewritten inside a top action only when the copy succeeded; on failure it is reloaded
 * instead.
 */
package com.taldevex.backup;

import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.tools.toolsBackup;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walManager;

import java.io.File;

/**
* Execute a backup of the database or the logs, or run a user defined backup
*
*/

public class backupCommand extends commandDDL
{
    /**
     * Fully qualified name of a toolsBackup class, loaded by reflection; backupDatabase fills in a
     * default when it is null.
     */
    String toolsBackupImpl;
    /**
     * Passed unchanged to copyDatabaseFiles or backupLogs.backup; in a rollforward database backup
     * it also serves as the backup directory.
     */
    String userParam;
    int backupType = TYPE_DATABASE;
    boolean rollForward = false;

	static final int TYPE_DATABASE = 0;
	static final int TYPE_USER_TOOLS = 1;
	static final int TYPE_LOG = 2;

	public backupCommand()
    {
    }

    public void setUserToolsBackupImpl(String toolsBackupImpl)
    {
        this.toolsBackupImpl = toolsBackupImpl;
    }

    public void setUserParam(String userParam)
    {
        this.userParam = userParam;
    }
    
    public void setBackupType(int type)
    {
        this.backupType = type;
    }
    
    public void setRollForward(boolean b)
    {
		rollForward = b;
	}

    /**
     * The caller must hold role id 6 or pass the DBA check, or error 25031 is thrown before any
     * backup work starts.
     */
    public void execute() throws dbexcpException
    {
        int currentRoleId;
        int userId;
        session session;

        session = sessionManager.getSessionManager().getCurrentSession();
        currentRoleId = session.getCurrentRoleId();
        userId = session.getUserId();

        if (currentRoleId == 6)
        {
            // okay
        }
        else if (syscatStatic.checkForDBA(userId, currentRoleId))
        {
            // okay
        }
        else
        {
            throw new dbexcpException(25031);
        }

        // A backupType outside the three constants matches no case, so execute returns without
        // doing anything.
        switch (this.backupType)
        {
        	case TYPE_DATABASE:
            	backupDatabase();
            	break;

        	case TYPE_USER_TOOLS:
            	runUserToolsBackup();
            	break;

			case TYPE_LOG:
				backupLogs();
				break;
        }
    }

    /**
    * Create an instance of the user defined backup utility and call it
    *
    */
    private void runUserToolsBackup() throws dbexcpException
    {
        Class backupImpl;

        try
        {
            backupImpl = Class.forName(toolsBackupImpl);

            try
            {
                // make sure default constructor is defined

                backupImpl.getConstructor((Class[]) null);
            }
            catch (NoSuchMethodException e) 
            {
                 // Reported before newInstance is tried, so the caller gets a specific message
                 // rather than a generic instantiation failure.
                 throw new dbexcpException(25032,
                     "Default Constructor is not Defined for the backup class "
                     + toolsBackupImpl);
            }

            Object object = backupImpl.newInstance();

            if (!(object instanceof toolsBackup))
            {
                throw new dbexcpException(25029,
                    this.toolsBackupImpl);
            }
            ((toolsBackup) object).copyDatabaseFiles(null, this.userParam);
        }
        catch (ClassNotFoundException e)
        {
            throw new dbexcpException(25030,
                new Object[] { this.toolsBackupImpl, e.getMessage() });
        }
        catch (dbexcpException e)
        {
            // Rethrown as is so the generic Exception handler below does not wrap it and lose its
            // error code.
            throw e;
        }
        catch (Exception e)
        {
            throw new dbexcpException(25032,
                e.getMessage());
        }
    }
    
    /**
    * Internal backup that uses same interface as user tools backup
    */
    private void backupDatabase() throws dbexcpException
    {
        backupManager manager = backupManager.getBackupManager();
        ckpointManager checkpointManager = ckpointManager.getCheckPointManager();

		// take a checkpoint before the files are copied
		checkpointManager.checkPoint(false);

        try
        {
			manager.beginBackup();

			if (rollForward)
            	manager.getRFLogHeader().markBackupStarted();

            boolean success = true;

            try
            {
				if (rollForward)
				{
					// With rollforward, the log file is switched before the copy so that the
					// copied logs end at a clean file boundary.
					manager.setRollForwardInfo(5);
					walManager.getWalManager().switchLogFile();
				}

				// Data pages and logs are synced first so the files on disk match the cache when
				// they are copied.
				cacheManager.getCacheManager().syncDataPages();
				walManager.getWalManager().syncLogFiles();

            	if (this.toolsBackupImpl == null)
                	this.toolsBackupImpl = "com.taldevex.tools.toolsBackupDefault";

            	Class backupImpl = Class.forName(this.toolsBackupImpl);

                try
                {
                    // make sure default constructor is defined

                    backupImpl.getConstructor((Class[]) null);
                }
                catch (NoSuchMethodException e)
                {
                    success = false;

                    throw new dbexcpException(25032,
                        "Default Constructor is not Defined for the backup class "
                        + this.toolsBackupImpl);
                }

                Object object = backupImpl.newInstance();

                if (!(object instanceof toolsBackup))
                {
                    throw new dbexcpException(25029,
                        this.toolsBackupImpl);
                }

                // add data page files
                collxnVector fileNames = cacheManager.getCacheManager().getAllDatabaseFileNames();

                // add WAL files
                fileNames.addElements(walManager.getWalManager().getAllLogFileNames());

				// add CTL file
				String ctlFile = sessionManager.getCurrentDatabase().getCtlManager().getCtlFileName();

				if (ctlFile != null)
    				fileNames.addElement(ctlFile);

                // create array for backup API
                Object[] objects = fileNames.toArray();
                String[] strings = new String[objects.length];

                fileNames.elements();
                
                for (int i = 0; i < objects.length; i++)
                    strings[i] = (String) objects[i];

                // now call backup
                ((toolsBackup) object).copyDatabaseFiles(strings, this.userParam);

				if (rollForward)
				{
					String backupPathName = userParam;

					// With no userParam, the saved location defaults to database.home plus
					// "backup", for example home/backup.
					if (backupPathName == null)
						backupPathName =
							sessionManager.getCurrentDatabase().getDbProps()
                    			.getStrValue("database.home") +
								File.separator + "backup";

					manager.saveBackupLocation(new File(backupPathName));
				}
            }
            catch (ClassNotFoundException e)
            {
                success = false;

                throw new dbexcpException(25030,
                    new Object[] { toolsBackupImpl, e.getMessage() });
            }
            catch (dbexcpException e)
            {
                success = false;

                throw e;
            }
            catch (Exception e)
            {
                success = false;

                throw new dbexcpException(25032,
                    e.getMessage());
            }
            finally
            {
				// on failure, reload the rollforward info
				if (!success)
            		manager.readRollForwardInfo();

				// endBackup runs on success and on failure alike, keeping it paired with
				// beginBackup.
				manager.endBackup();
            }

			// Reached only when no exception escaped, so the rollforward header is persisted only
			// for a successful backup, inside a top action.
			if (rollForward)
			{
            	transxnManager.getTxnManager().getCurrentTransaction().setTopAction();

            	// Write the rollforward file header
            	manager.writeRollForwardInfo();

            	transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
			}
        }
        finally
        {
			// mark the end of the backup in the rollforward header
			if (rollForward)
				manager.getRFLogHeader().markBackupEnded();
		}
    }

	/**
	 * Backs up only the log files, and requires rollforward to be enabled. The backup is marked
	 * started in the rollforward header, pending pages and logs are synced, the log file is
	 * switched and synced again, and backupLogs copies the closed files to userParam.
	 */
	private void backupLogs() throws dbexcpException
	{
        backupManager manager = backupManager.getBackupManager();

        try
        {
			// beginBackup and markBackupStarted sit inside the outer try, so the finally below
			// marks the backup ended even if they fail.
			boolean success = true;

			// Mark rollForward file header to start a backup operation
			manager.beginBackup();
			manager.getRFLogHeader().markBackupStarted();

            try
            {
				// Checked after beginBackup, so a disabled rollforward still goes through the
				// failure path: the info is reloaded and endBackup runs.
				if (!manager.isRollforwardEnabled())
					throw new dbexcpException(25032,
						"rollforward not enabled");

				cacheManager.getCacheManager().syncDataPages();
				walManager.getWalManager().syncLogFiles();
				manager.setRollForwardInfo(6);
				walManager.getWalManager().switchLogFile();
				walManager.getWalManager().syncLogFiles();
				(new backupLogs()).backup(userParam);
            }
            catch (dbexcpException e)
            {
                success = false; 
                // Errors are logged here and then rethrown; any exception other than
                // dbexcpException is wrapped as 25032.
                sessionManager.printErrorInfo("backup log failure: ", e);

				throw e;
            }
            catch (Exception e)
            {
                success = false;
				sessionManager.printErrorInfo("backup log failure: ", e);

                throw new dbexcpException(25032,
                    e.getMessage());
            }
            finally
            {
				// on failure, reload the rollforward info
				if (!success)
            		manager.readRollForwardInfo();

				manager.endBackup();
            }

            // As in backupDatabase, the header is written inside a top action only after the try
            // block completed without an exception.
            transxnManager.getTxnManager().getCurrentTransaction().setTopAction();

            // Write the rollforward file header
            manager.writeRollForwardInfo();

            transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
		}
		finally
		{
			// mark the end of the backup in the rollforward header
			manager.getRFLogHeader().markBackupEnded();
		}
	}

    public int getCommandId()
    {
        // Fixed command id for this command type.
        return 37;
    }
}
