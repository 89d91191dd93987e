package com.taldevex.auser;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;

// ALTER USER command.
public class auserCommand extends commandDDL
{
    private String userName;

    // new password, null to keep it
    private String password;

    // new default role ("NONE" for none), null to keep it
    private String defaultRoleName;

    public void execute() throws dbexcpException
    {
        syscatUsers user = new syscatUsers();
        user.putUserName(userName);
        // Only an existing user can be altered; the row read here is the one updateRow writes
        // back.
        if (!user.selectRow(1))
        {
            throw new dbexcpException(15022);
        }
        if (password != null)
        {
            // Only the hash of the password is stored.
            user.putPassword(syscatStatic.getHashedPassword(password));
        }
        if (defaultRoleName != null)
        {
            if (defaultRoleName.equals("NONE"))
            {
                // NONE clears the default role by storing an empty name.
                user.putDefaultRoleName("");
            }
            else
            {
                // The role is looked up, and the name the catalog returns is stored rather than
                // the text given.
                user.putDefaultRoleName(syscatStatic.getRole(defaultRoleName).getRoleName());
            }
        }
        user.updateRow();
    }

    public int getCommandId()
    {
        return 16;
    }

    // Name of the user being altered.
    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setDefaultRoleName(String defaultRoleName)
    {
        this.defaultRoleName = defaultRoleName;
    }
}
