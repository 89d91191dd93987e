package com.taldevex.database;

import com.taldevex.command.commandDDLJDBC;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

import java.util.Calendar;

/**
 * Daemon thread that takes a monitor snapshot every intervalMillis, each time on a new internal
 * session. It prunes unbaselined snapshots once at start and again whenever the day of month
 * changes.
 */
class statWriter extends Thread
{
	private boolean running = true;
	private database database;
	private long intervalMillis;
	private sessionManager sessionMgr;
	private int lastDayOfMonth;

	statWriter(database database, long intervalMillis, sessionManager sessionMgr)
	{
		this.database = database;
		this.intervalMillis = intervalMillis;
		this.sessionMgr = sessionMgr;
		setDaemon(true);
		setName("PBstatWriter");
	}

	synchronized void setRunning(boolean value)
	{
		running = value;
	} 

	synchronized boolean isRunning()
	{
		return running;
	} 

	/**
	 * Thread run method
	 */
	public void run()
	{
		session mySession = null;
		String commitSQL = "commit";
		String[] monitorSQL = {"monitor createsnapshot", commitSQL};
		
		boolean firstPass = true;

		// An interval of 0 disables snapshots entirely, because the loop never runs.
		if (intervalMillis == 0)
			running = false;
		
		lastDayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		try
		{
			while (isRunning())
			{
				try {
					mySession=sessionMgr.addInternalSession(database);
					if (mySession!=null)
					{
						commandDDLJDBC.runSQL(monitorSQL,mySession);
						
						Calendar now = Calendar.getInstance();
						int nowDayOfMonth = now.get(Calendar.DAY_OF_MONTH);

						// On the first pass, and whenever the day of month differs
						// from the last check, prune old snapshots without a baseline.
						if (isRunning() && (lastDayOfMonth != nowDayOfMonth || firstPass))
						{
							try
							{
								pruneSnapshots(mySession, now);
							}
							finally
							{
								// The first pass forces only one prune.
								if (firstPass)
									firstPass = false;
							}
							
							// Save the lastDayOfMonth one level higher than the inner
							// finally block. If an exception is thrown here, then the
							// lastDayOfMonth will always be different, resulting in a
							// snapshot prune on every pass.
							lastDayOfMonth = nowDayOfMonth;
						}
					}
				}
				catch (dbexcpException ex) {
					sessionManager.printErrorInfo(ex.toString());
				}
				finally {
					if (mySession != null) {
						// The session is deleted after every pass, including failed ones.
						sessionMgr.deleteSession(true,true);
						mySession = null;
					}
				}
				
				if (!isRunning() || database.getCloseFlag())
					break;
					
				// Give a reasonable sleep period, then check for exit conditions.
				if (!Thread.interrupted()) {
					// An interrupt during this sleep throws InterruptedException. The outer catch
					// receives it and ends the thread.
					Thread.sleep(intervalMillis);
				} else {
					setRunning(false);
				}
			} 
		} catch (Exception ex) {
			try {
				if (mySession != null) {
					sessionMgr.deleteSession(false,true);
					mySession = null;
				}
			} 
			catch (Exception e) {
				sessionManager.printErrorInfo(e.toString());
			}
		}
	}

	private void pruneSnapshots(session sess, Calendar now)
	throws dbexcpException
	{
		int snapshotTTLInDays = database.getDbProps().getIntValue("monitor.retentionPeriod");

		// Moves the caller's Calendar back in place. Example: a retentionPeriod of 7 deletes
		// snapshots older than 7 days before now, compared in epoch milliseconds.
		now.add(Calendar.DAY_OF_MONTH, -snapshotTTLInDays);

		long idBoundary = now.getTimeInMillis();

		String deleteBaselineSQL = "DELETE FROM PB_PERFORMANCE" +
			" WHERE SNAPSHOT_TIME < " + idBoundary +
			" AND BASELINE_NAME IS NULL";

		String[] cmds = {deleteBaselineSQL, "commit"};

		commandDDLJDBC.runSQL(cmds, sess);
	}

}
