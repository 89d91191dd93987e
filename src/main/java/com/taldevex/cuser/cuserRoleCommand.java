package com.taldevex.cuser;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatRoles;
import com.taldevex.syscat.syscatUsers;

// CREATE ROLE command: inserts the row of the role, with a new id, into the roles catalog.
public class cuserRoleCommand extends commandDDL
{
    private String roleName;

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public void execute() throws dbexcpException
    {
        Object[] tokenInfo = new Object[] {roleName};
        // PUBLIC and NONE are reserved. They are compared exactly as the name was parsed.
        if (roleName.equals("PUBLIC") || roleName.equals("NONE"))
        {
            throw new dbexcpException(15071, tokenInfo);
        }
        syscatUsers users = new syscatUsers();
        users.putUserName(roleName);
        // A role may not take the name of an existing user.
        if (users.selectRow(1))
        {
            throw new dbexcpException(25227, tokenInfo);
        }
        syscatRoles roles = new syscatRoles();
        roles.putRoleName(roleName);
        // The id is taken before the insert, so a failed insert still uses up an id.
        roles.putRoleId(syscatHeaderPageStatic.incrementNextSystemCatalogId());
        if (!roles.insertRow())
        {
            throw new dbexcpException(15073, tokenInfo);
        }
    }

    public int getCommandId()
    {
        return 26;
    }
}
