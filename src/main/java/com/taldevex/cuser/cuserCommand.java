package com.taldevex.cuser;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatRoles;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;
import com.taldevex.util.utilCryptoMD5;

/**
 * Provides an implementation the create user commands. 
 * Implements the abstract execute() method of the interface commandInterface. 
 *
 */

public class cuserCommand
    extends commandDDL
{
    private defUser user;
    private boolean passwordEncrypted;
	private defUserName defaultRole = null;

    /**
     * Public constructor for cuserCommand, which allocates an instance of
     * <code>defUser</code>.
     */
    public cuserCommand()
    {
        user = new defUser();
    }

    /**
     * Performs the execution of the CREATE USER command. This method
     * prepares a <code>syscatUsers</code> structure to be used for
     * insertion of the row into the users system catalog table.
     * <p>The following outlines what the execution does:</p>
     * <ol>
     *   <li>Construct syscatUsers structure
     *   <li>Insert row into users system catalog table
     * </ol>
     * @exception dbexcpException
     * @see syscatUsers
     */
    public void execute()
        throws dbexcpException
    {

        // get user name, which is already passed in
        String nameString = getUserName();

        // make sure the caller is specifying other than system tokens
        if (nameString.equals("PUBLIC"))
        {
            Object[] tokenInfo = new Object[] {nameString} ;
            throw new dbexcpException(15071,
                                      tokenInfo);
        }

        //
        // make sure the user doesn't already exist as an existing role
        //

        syscatRoles roles = new syscatRoles();
        // A user may not share a name with a role. This check and the PUBLIC check run before any
        // id is allocated.
        roles.putRoleName(nameString);
        if (roles.selectRow(1) == true)
        {
            // a role with this name exists already
            Object[] tokenInfo = new Object[] {nameString} ;
            throw new dbexcpException(15073, 
                                      tokenInfo);
        }


        // Prepare syscatUsers structure
        // to be used to insert the row into the system table
        syscatUsers users = new syscatUsers();
        users.putUserName(nameString);
        // The id is taken before insertRow, so a failed insert still uses up a catalog id.
        users.putUserId( 
                syscatHeaderPageStatic.incrementNextSystemCatalogId());

        // The syscatUsers structure gets the encrypted password
        // put into it. If this password already comes in already
        // encrypted do not bother encrypting it again.
        putPassword(users);

        dtDateTime cTimeStampDT = new dtDateTime();
        users.putCreation(dtDateTime.getCurrentTimestamp());

        users.putDefaultPath("PBPUBLIC, POINTBASE");
            
		// check the default role name so see if its valid
		String roleName = getDefaultRoleName();
		// Both "NONE" and the empty string mean no default role; getDefaultRoleName returns ""
		// when none was set. Both comparisons are case-sensitive.
		if (!roleName.equals("NONE") && !roleName.equals(""))
		{
			// The returned role is not used; the lookup is made before the name is stored.
			syscatStatic.getRole(roleName);
            users.putDefaultRoleName(roleName);
		}
            
        // now do the insertion of the user. An exception is thrown
        // if the row could not be inserted.
        if (users.insertRow()==false)
        {
            Object[] tokenInfo = new Object[] {nameString} ;
            throw new dbexcpException(25227, 
                                      tokenInfo);
        }


    }

    /**
     * Returns an identifier 15 for CreateUserCommand.
     * @return An identifier is returned.
     */
    public int getCommandId()
    {
        return 15;
    }

    /**
     * Get the password defined by this user.
     * @return String user password.
     */
    public String getPassword()
    {
        // A missing password reads as "", so hashing then works on empty input rather than
        // failing.
        if (user.getPassword() == null)
            return "";

        return user.getPassword().getStringValue();
    }


    /**
     * Get the user name associated with this user.
     * @return String user name.
     */
    public String getUserName()
    {
        return user.getUserName().getUserName().getStringValue();
    }

	/**
	 * Get the default role for this user.
	 */
	public String getDefaultRoleName()
	{
		if (defaultRole == null)
			return "";

		return defaultRole.getUserName().getStringValue();
	}
    /**
     * Sets the password provided for this user.
     * @param token Password given to user.
     */
    public void setPassword(parseToken token)
    {
        user.setPassword(token);
    }

    /**
     * Sets the user that is being supplied a password.
     * @param userName User name.
     */
    public void setUserName(defUserName userName)
    {
        user.setUserName(userName);
    }

	/**
	 * Set the default role for this user.
	 */
	public void setDefaultRoleName(defUserName newDefaultRole)
	{
		defaultRole = newDefaultRole;
	}
    /**
     * If this flag is set, then the password defined with this user
     * is already ENCRYPTED and needs no further self encryption.
     */
    public void setIsPasswordEncrypted(boolean isPasswordEncrypted)
    {
        passwordEncrypted = isPasswordEncrypted;
    }

    /**
     * Put the encrypted password in the syscatUsers.
     */
    protected void putPassword(syscatUsers cUser)
    {
        // passwordEncrypted starts false, so hashing happens unless a caller says the value is
        // already encrypted.
        if (passwordEncrypted == false)
        {
            // Encrypt the user specified password for encrypted
            // storage into the database
            utilCryptoMD5 algorithm = new utilCryptoMD5();

            byte[] md5bytes = null;

            byte[] temp = null;
            try
            {
                temp = getPassword().getBytes("UTF8");
            }
            catch (Exception e)
            {
                // String.getBytes() with no argument uses the platform default charset when the
                // UTF8 conversion throws.
                temp = getPassword().getBytes();
            }

            // The digest bytes are turned into a String with the platform default charset and then
            // uppercased. To compare a password later, the same steps and charset must be
            // repeated.
            algorithm.update(temp,
                             0, 
                             temp.length);

            // Get the resulting hash bytes from the algorithm
            md5bytes = algorithm.digest().getBytes();

            // Take the byte[] and store them as a String
            String passwordVal = new String(md5bytes);

            // Uppercase the resulting string
            passwordVal = passwordVal.toUpperCase();

            // Insert the password into the user row
            cUser.putPassword(passwordVal);
        }
        else
        {
            // Assume that the password is already encrypted
            // and requires no further encryption
            cUser.putPassword(getPassword());
        }
    }
}
