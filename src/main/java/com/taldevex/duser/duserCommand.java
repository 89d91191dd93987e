package com.taldevex.duser;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatConstants;
import com.taldevex.syscat.syscatPrivileges;
import com.taldevex.syscat.syscatRolePrivileges;
import com.taldevex.syscat.syscatRoles;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatUsers;

// DROP USER and DROP ROLE command: removes the user or role with the privileges and roles
// granted to it (and, for a role, the grants of the role).
public class duserCommand extends commandDDL
{
    private boolean role;
    private String name;

    public void setRole(boolean role)
    {
        this.role = role;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void execute() throws dbexcpException
    {
        syscatCatalog row;
        int id;
        // A role is looked up through syscatStatic. A user is selected by name, and a missing user
        // raises 15022.
        if (role)
        {
            syscatRoles roleRow = syscatStatic.getRole(name);
            row = roleRow;
            id = roleRow.getRoleId();
            // The ROLE_DBA_ID role is never dropped.
            if (id == syscatConstants.ROLE_DBA_ID)
            {
                throw new dbexcpException(15077);
            }
        }
        else
        {
            syscatUsers user = new syscatUsers();
            user.putUserName(name);
            if (!user.selectRow(1))
            {
                throw new dbexcpException(15022);
            }
            row = user;
            id = user.getUserId();
            // Users with ids up to USER_PBPUBLIC_ID are refused. So is the owner of the current
            // database (15078).
            if (id <= syscatConstants.USER_PBPUBLIC_ID)
            {
                throw new dbexcpException(15076);
            }
            String database = sessionManager.getCurrentSession().getDatabaseName();
            // The database name is upper-cased for the lookup, but the owner name is compared to
            // the given name exactly.
            if (name.equals(syscatStatic.getDatabase(database.toUpperCase()).getOwnerName()))
            {
                throw new dbexcpException(15078);
            }
        }
        // Grants go before the user or role row, which is deleted last.
        deleteGrants(new syscatTablePrivileges(), id);
        deleteGrants(new syscatColumnPrivileges(), id);
        deleteGrants(new syscatRoutinePrivileges(), id);
        // A role grant goes when the id is either its grantee or the role granted. Dropping a role
        // therefore also removes its grants to others.
        collxnIEnumerator e = new syscatRolePrivileges().selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatRolePrivileges grant = (syscatRolePrivileges) e.nextElement();
            if (grant.getGranteeId() == id || grant.getRoleId() == id)
            {
                grant.deleteRow();
            }
        }
        row.deleteRow();
    }

    // Deletes the rows of a privileges catalog granted to the id.
    private static void deleteGrants(syscatPrivileges catalog, int id) throws dbexcpException
    {
        // Every row of the catalog is read and filtered here; the select takes no key.
        collxnIEnumerator e = catalog.selectRowArray(0).elements();
        while (e.hasMoreElements())
        {
            syscatPrivileges grant = (syscatPrivileges) e.nextElement();
            if (grant.getGranteeId() == id)
            {
                grant.deleteRow();
            }
        }
    }

    public int getCommandId()
    {
        return 24;
    }
}
