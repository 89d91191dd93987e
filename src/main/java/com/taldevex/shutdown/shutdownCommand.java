package com.taldevex.shutdown;

import com.taldevex.cache.cacheManager;
import com.taldevex.command.commandDDL;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * This class handles the top-level command interface for 
 * shutdown.
 */
public class shutdownCommand extends commandDDL
{
  /**
   * Shutdown mode: -1000 plain, -1001 set by term 283, -1002 set by term 161 to close only the
   * connection pool.
   */
  private int type;

  public shutdownCommand()
  {
  }

  /**
   * Enforce this command's semantics.
   *
   * @exception dbexcpException an unexpected database error occurred
   */
  public void execute()
    throws dbexcpException
  {
      // Set the number of rows affected.
      setRowsAffected(type);

      // Type -1002 only closes the connection pool.
      if (type == -1002) {
	  // The pool close runs before the embedded and server checks, so it happens in every mode.
	  closeConnectionPool();
	  return;
      }

      // Only a new embedded database that is not running as a server is shut down here; other
      // setups return with no action.
      if (!sessionManager.getSessionManager().getNewEmbeddedFlag() ||
	  sessionManager.getSessionManager().getServerFlag()) {
	  // non-embedded use case.
	  return;
      }
      
      // This database object is the monitor below, so concurrent shutdowns of one database
      // serialize on it.
      database database = sessionManager.getCurrentDatabase();
      // New embedded use case here.

      synchronized (database) {
	// Check if shutdown has already been called on the database
	if (database.isShutdownCalled() == true) {
	
	    // A second shutdown of the same database returns here without terminating sessions again.
	    return;
	}
	// Set the mode to shutdownCalled... This is to make sure that shutdown
	// can't be called twice on a database
	database.shutdownCalled(true);
      }

      // Terminate the sessions of this database; a refused shutdown leaves it as it was.
      try {
	  sessionManager.getSessionManager()
	      .terminateDBSessions(database, type == -1001);
      } catch (dbexcpException e) {
	  database.shutdownCalled(false);
	  throw e;
      }
  }

    private void closeConnectionPool()
	// close all pooled connections
	throws dbexcpException {
	cacheManager.getCacheManager().closeConPool();
    }

  public int getType() {
      return this.type;
  }

  public void setType(int type) {
      this.type = type;
  }

  /**
   * Get the unique command id.
   * @return command id
   */
  public int getCommandId()
  {
    // Fixed id 33 for this command type.
    return 33;
  }
}
