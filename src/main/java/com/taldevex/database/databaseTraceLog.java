/*
 * Writes a per-database debug log and error log in the database home directory. The constructor
 * reads the debug settings and opens the debug log when logging is enabled. Each debug line is
 * prefixed with the thread name, a timestamp and the current session id, and its length is taken
 * from a size budget. When the budget runs out, rotateLog moves the file aside and starts a fresh
 * one. The error log is opened, appended to and closed on every error call, and each error message
 * is also copied into the debug log.
 */
package com.taldevex.database;

import com.taldevex.dbga.dbgaDatabaseIniProps;
import com.taldevex.dbga.dbgaIniProps;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class databaseTraceLog
{
	private String 				databaseName;
	private String 				debugLogPath;
	private String 				errorLogPath;
	private PrintWriter 			debugWriter= null;
	private long 				remainingLogSize;
	private long 				maxLogSize;
	private boolean 			debugLogEnabled;
	private int 				logLevel = 0;
	
	public databaseTraceLog(String dbname, dbgaIniProps mainProp,
							dbgaDatabaseIniProps dbProps,dbgaIniProps debugProps)
	{
		databaseName = dbname;
		
		debugLogEnabled	= dbProps.getBooleanValue("debug.log");
		maxLogSize 		= dbProps.getIntValue("debug.logSize");
		logLevel		= dbProps.getIntValue("debug.logLevel");
		
		// For a database home of /data and a database named Sales, the debug log is
		// /data/sales_Debug.log and the error log is /data/sales_Error.log.
		debugLogPath = dbProps.getStrValue("database.home")
		 + File.separator
		 + databaseName.toLowerCase() + "_Debug.log";
		 
		errorLogPath = dbProps.getStrValue("database.home")
		+ File.separator 
        + databaseName.toLowerCase() + "_Error.log";
        
       	if(debugLogEnabled)
       		openDebugLog();
        
	}

	/**
	 * Returns the result of openLogFile when the writer still has to be opened, and otherwise
	 * returns debugLogEnabled, so a disabled log always yields false.
	 */
	public boolean openDebugLog()
	{
		if(debugWriter == null && debugLogEnabled)
		{
        	return openLogFile(true);
		}
		else
			return debugLogEnabled;
	}

	/**
	 * Setting the writer to null lets openDebugLog reopen the file later, and it makes
	 * printDebugInfo drop lines until then.
	 */
	public void closeDebugLog()
	{
		if(debugWriter != null)
		{
           	debugWriter.flush();
           	debugWriter.close();
           	debugWriter = null;
 		}
	}

	/**
	 * A message at level L is written only when the configured logLevel is at least L, so logLevel
	 * 2 accepts levels 0 to 2 and drops level 3.
	 */
	public boolean isDebugLogOn(int level)
	{
		return (debugLogEnabled && (logLevel >= level));
	}

	public void printDebugInfo(int level, String info)
	{
		if(debugLogEnabled && (logLevel >= level))
			printDebugInfo(info);
	}

    /**
     * This form skips the level check and writes whenever the writer is open.
     */
    public void printDebugInfo(String info)
    {
    	// return from the method if the debug log is not opened.
        if(debugWriter == null)
            return;

        StringBuffer infoBuffer = new StringBuffer(info.length() + 60);
        infoBuffer.append(Thread.currentThread().getName() + " ");
        infoBuffer.append(new java.util.Date(System.currentTimeMillis()));
        
        // add session id to the debug log.
        infoBuffer.append(" SessionId ");
        session mySession = sessionManager.getSessionManager().getCurrentSession();
        if (mySession != null)
			infoBuffer.append(Integer.toString(mySession.getSessionId()));
        else
			infoBuffer.append("null");
			
        infoBuffer.append(" ");
        infoBuffer.append(info);
		
		// acquire the lock on debugWriter for checking currentLogsize
		// and actual writing to log file.
		if(remainingLogSize <= 0)
		{
			synchronized(debugWriter)
			{
				if(remainingLogSize <= 0)
					rotateLog();
			}
		}

		synchronized(debugWriter)
		{	
			// The budget counts characters of the line, not including the line separator. With 100
			// left, a 300-character line still gets written and drives the budget to -200, so the
			// next call rotates first.
			remainingLogSize -= infoBuffer.length();
            debugWriter.println(infoBuffer.toString());
		}
    }// end printDebugInfo()

    /**
     * Builds the same prefix, with the timestamp first, and writes it to the given writer with no
     * level, size or rotation handling.
     */
    public void printDebugInfo(PrintWriter pw,String info)
    {
        StringBuffer infoBuffer = new StringBuffer(info.length() + 80);
        infoBuffer.append(new java.util.Date(System.currentTimeMillis()));
        infoBuffer.append(" " + Thread.currentThread().getName());
        infoBuffer.append(" SessionId ");
		
        session mySession = sessionManager.getCurrentSession();
		
        if (mySession != null)
			infoBuffer.append(Integer.toString(mySession.getSessionId()));
		else
			infoBuffer.append("null");
			
        infoBuffer.append(" ");
        infoBuffer.append(info);
        pw.println(infoBuffer.toString());
    }

    public void printErrorInfo(String msg)
    {
	    printErrorInfo(msg, null);
    }

    /**
     * Synchronized so that messages and stack traces from concurrent callers do not interleave in
     * the error file. Any failure, including failure to open the file, is swallowed so error
     * logging never throws.
     */
    public synchronized void printErrorInfo(String msg,Exception e)
    {
        try
        {
            PrintWriter errorWriter = openErrorLogFile();
            printDebugInfo(msg); // print the exception message in the debug file.

			// print the exception message in error.log
            printDebugInfo(errorWriter, msg);

			// print the exception message and the stack trace in error.log
			if(e != null)
			{
				errorWriter.println(e);
				e.printStackTrace(errorWriter);
			}
			
            errorWriter.flush();
			errorWriter.close();
        }
        catch(Exception exp)
        {
			;
        }
	}// printErrorInfo

    public void printIniParameters(dbgaIniProps mainProp,
									dbgaIniProps debugProps,
                             		dbgaIniProps dbProp)
    {
        try
        {
            // After openDebugLog returns true, debugWriter is open for the writes below.
            if (logLevel > 0 && debugLogEnabled && openDebugLog())
            {
                debugWriter.println("****************START INI PARAMETERS**************");
                debugWriter.println();
                dbgaMain.printProperties(mainProp, debugWriter);
                dbgaMain.printProperties(debugProps, debugWriter);
                dbgaMain.printProperties(dbProp, debugWriter);
                debugWriter.println();
                debugWriter.println("----------------END INI PARAMETERS-----------------");
                printMiscInfo();
            }
        }
        catch (Exception e)
        {
        }
    }

	/**
	 * Relies on debugWriter already being open, as it is when called from printIniParameters.
	 */
	public void printMiscInfo()
	{
		try
		{
			String licenseInfo = "";

			if(logLevel > 0)
			{
				if(dbgaMain.getLicAutoExp() != null)
					licenseInfo = " evaluation version ";

				// This check runs after the evaluation check, so a size limit replaces the
				// evaluation label.
				if(dbgaMain.getLicDatabaseSize() > 0)
					licenseInfo = " size restricted version ";

				debugWriter.println("****************START MISC INFO**************");
				debugWriter.println();
				debugWriter.println("Build\t\t: 5.4 ECF Build 375 EMBEDDED");
				debugWriter.println("Java Vendor\t: " +
						filePrivilegedAccess.getProperty("java.vendor"));
				debugWriter.println("Java Version\t: " +
						filePrivilegedAccess.getProperty("java.version"));
				debugWriter.println("OS\t\t: " +
						filePrivilegedAccess.getProperty("os.name"));
				debugWriter.println("OS Version\t: " +
						filePrivilegedAccess.getProperty("os.version"));
				debugWriter.println();
				debugWriter.println("-----------------END MISC INFO----------------");
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Opens the error file in append mode with autoflush on println, and the caller must close the
	 * writer.
	 */
	public PrintWriter openErrorLogFile() throws Exception
	{
		OutputStream oStream = filePrivilegedAccess.createOutputStream(errorLogPath,true);

		return new PrintWriter(oStream, true);
	}


	/**
	 * Only one previous file is kept: the old _save.log is deleted and the current log is renamed
	 * to it, for example sales_Debug.log becoming sales_Debug_save.log. Rename errors are ignored.
	 */
	private void rotateLog()
	{
		debugWriter.close();
		String savedLog = debugLogPath.substring(0,debugLogPath.lastIndexOf('.'))
						 + "_save.log";

		File tmpFile = new File(savedLog);

		try{
				filePrivilegedAccess.delete(tmpFile);
				filePrivilegedAccess.renameTo(new File(debugLogPath),tmpFile);
		}
		catch (IOException e)
		{
		}
		remainingLogSize = maxLogSize;
		// Reopening without the size check prevents a recursive rotation, since the budget has
		// just been reset to the full maxLogSize.
		openLogFile(false);
	}

	private boolean openLogFile(boolean remainingSizeCheck)
	{
		long currentLogSize = 0;
		
		try{
			OutputStream oStream = filePrivilegedAccess.createOutputStream(debugLogPath,true);

			debugWriter = new PrintWriter(oStream, true);

			// The file is opened in append mode, so the existing length counts against the budget.
			// With maxLogSize 5000, an existing 3000 leaves 2000, while an existing 6000 gives
			// -1000 and rotates at once.
			if(remainingSizeCheck)
			{
				currentLogSize = filePrivilegedAccess.length(new File(debugLogPath));
				
				// check the current size of the file.
				remainingLogSize = maxLogSize - currentLogSize;

				// the current file size is more than the max log size.
				// rotate the log => move the old file and open an new file.
				if(remainingLogSize < 0)
					rotateLog();
			}
		}catch (IOException e)
		{
			// The log file could not be opened, turn off debug logging.
			debugLogEnabled = false;
			// Clearing logLevel as well makes isDebugLogOn return false for every level.
			logLevel = 0;
			return false;
		}
		return true;
	}

}
