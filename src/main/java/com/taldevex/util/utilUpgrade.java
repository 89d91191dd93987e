package com.taldevex.util;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.strxn.strxnCommand;
import com.taldevex.transxn.transxnCommit;

/**
 * Runs an upgrade inside one transaction: start() begins it and end() commits and checkpoints it,
 * so the two must be called as a pair on the same instance.
 */
public class utilUpgrade
{
    private String  databaseName;
	private boolean ownsSession= false;

    public utilUpgrade(String databaseName) 
	{
	    this.databaseName = databaseName;
    }

    public void start() throws dbexcpException
    {
        // We need a session in place to perform some operations,
		// so create an internal session if there is none in place.
		if(sessionManager.getSessionManager().getCurrentSession() == null) 
		{
			// The session is registered for this database name; the user id is set right after on
			// the session that becomes current.
			sessionManager.getSessionManager().addSession("INTERNAL_SYSTEM_ADMINISTRATOR",
                                                          "POINTBASE_06012001", 
                                                          databaseName);
			sessionManager.getCurrentSession().setUserId(2);
			// Records that end() must delete this session; a session that was already in place is
			// left alone.
			ownsSession= true;
        }

		strxnCommand strxnCommand = new strxnCommand();
        strxnCommand.execute();
    }

    public void end() throws dbexcpException
    {
        // commit the current transaction
		transxnCommit transxnCommit = new transxnCommit();
		// Commit comes before the checkpoint so the checkpoint covers the committed upgrade
		// changes.
		transxnCommit.execute();

		// flush all in-memory pages to disk and write out a checkpoint
		cacheManager.getCacheManager().writeAllBuffersAndCheckpoint();

		// delete internal session
		if(ownsSession) 
		{
			sessionManager.getSessionManager().deleteSession(false);
	    }
    }
}
