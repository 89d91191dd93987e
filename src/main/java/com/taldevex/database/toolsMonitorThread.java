package com.taldevex.database;

import com.taldevex.tools.toolsMonitor;

class toolsMonitorThread extends Thread
{
	private boolean running = true;
	
	// Monitor object.
	private toolsMonitor monitor;
	
	/**
	 * Cuts the URL at the first ';' or ',', whichever comes first. Example: "jdbc:x:db;a=b,c"
	 * becomes "jdbc:x:db". A separator at index 0 is ignored.
	 */
	toolsMonitorThread(String url, String schema)
	{
		String partialUrl = url;
		int sc,fc, endSub = -1;
		sc=url.indexOf(';');
		fc=url.indexOf(',');

		if (sc>0)
		{
			if (fc>0) {endSub=Math.min(sc,fc);}
			else endSub=sc;
		}
		else
		{	
			if (fc>0) endSub=fc;
		}
		if (endSub>0) partialUrl=partialUrl.substring(0,endSub);
		
		monitor = new toolsMonitor(partialUrl, schema, this);
		monitor.setFromEmbeddedDB(true);
		setDaemon(true);
		setName("PBtoolsMonitor");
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
		if (monitor != null)
		{
			monitor.init();
		}
		else
			return;

		// The thread only waits. It wakes hourly and shuts the monitor down once it is interrupted
		// or setRunning(false) is seen.
		while (isRunning())

		{
			// Puts the number of milliseconds in an hour in the call to sleep
			// (There are 60 minutes in an hour and there are
			// 60 seconds in a minute and there are 1000 milliseconds in one second)
			// 1 * 60 * 60 * 1000 = 3600000
			
			boolean sleepInterrupted = false;

			try {
				sleepInterrupted = false;
				Thread.sleep(3600000); // once every one hour
			}
			catch (InterruptedException ie) {
				sleepInterrupted = true;
			}
			
			// Thread.interrupted clears the flag as it reads it.
			if (isRunning() && !sleepInterrupted && !Thread.interrupted())
			{
				continue;
			}

			// notify monitor database is closing. 
			if (monitor != null)
			{
				monitor.setDbCloseFlag(true);
				monitor.quitForDb();
				monitor = null;
			}
			return;
		} 
	}

}
