package com.taldevex.shutdown;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * This class handles the top-level command interface for 
 * shutdown.
 */
public class shutdownParser extends parseDDL
{
  /**
   * Parse SHUTDOWN command.
   * @exception dbexcpException database error has occurred
   */
  public void parseCommand()
    throws dbexcpException
  {
      shutdownCommand shutdownCommand = new shutdownCommand();

      setCommand(shutdownCommand);

      // Default mode when neither optional term follows.
      shutdownCommand.setType(-1000);

      // Each term is optional; when both are present, the later one wins and the type ends as
      // -1002.
      if (parseOptionalTerm(283)) {
	  shutdownCommand.setType(-1001);
      }
      // -1002 closes the connection pool.
      if (parseOptionalTerm(161)) {
	  shutdownCommand.setType(-1002);
      }
  }
}
