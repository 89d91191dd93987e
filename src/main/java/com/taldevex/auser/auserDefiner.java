package com.taldevex.auser;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

/**
* Define to verify if the user has the privilege to alter the user
*
*/

public class auserDefiner extends defBase
{
	/**
	* Verify if a user is either a DBA or the internal system administrator, or if
	* the name of the user to be altered is the
	* same as the user name of the current session
	*/	
    public void define(compileContext context) throws dbexcpException
    {
        // Called for its effect only; the result is ignored and the current session is read
        // through the static accessor below.
        getSessionManager();
        session session = sessionManager.getCurrentSession();

        String userName = session.getUserName();
        int userId = session.getUserId();
        int currentRoleId = session.getCurrentRoleId();
        String tempUserName = ((auserCommand)(context.getCommand())).getUserName();

        // Stays true only when the target is not a system administrator and the caller passes the
        // DBA check.
        boolean priv = true;

		/** check for System Administrator */
		if (tempUserName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") ||
			tempUserName.equals("PBSYSADMIN"))
		{
			priv = false;
		}
		

		/** A DBA may alter any user except the system administrators */ 
		if (priv)
		{
 	        // Only reached for ordinary targets, so a DBA can never alter either system
 	        // administrator name through this branch.
 	        priv = syscatStatic.checkForDBA(userId, currentRoleId);
		}
        
        /** the internal system administrator may alter any user, and a user may alter itself */
        if ( userName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") ||
             userName.equals(tempUserName) )
        {
            // Checked after the DBA test, so self-alteration and the internal administrator
            // succeed even for a protected target name.
            return;
        }
        if (priv) return;
        else throw new dbexcpException(15087);                                
    }
}
