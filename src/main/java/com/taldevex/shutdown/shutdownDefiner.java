package com.taldevex.shutdown;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatStatic;

/**
 * This class handles syntatic and semantic analysis for
 * shutdown.
 */
public class shutdownDefiner extends defBase
{
  /**
   * Check that the current user may run this shutdown command.
   * @exception dbexcpException an unexpected database error occurred
   */
  public void define(compileContext compileContext)
      throws dbexcpException
  {
    // The user and role of the session compiling the command are what the DBA check uses.
    session session = getSessionManager().getCurrentSession();

    int userId = session.getUserId();
    int userRoleId = session.getCurrentRoleId();

      // The parser stored a shutdownCommand in the context, so this cast holds for this definer.
      shutdownCommand shutdownCommand = (shutdownCommand) compileContext.getCommand();

      // Types -1001 and -1002 require DBA rights.
      if((shutdownCommand.getType() == -1001 ||  shutdownCommand.getType() == -1002) &&
	 syscatStatic.checkForDBA(userId, userRoleId) == false) {
	  // Plain shutdown (-1000) needs no DBA rights; only -1001 and -1002 reach this error.
	  throw new dbexcpException(15087);
      }
  }
}
