package com.taldevex.setcmd;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.strxn.strxnCommand;
import com.taldevex.syscat.syscatStatic;

// SET command, which changes a session or database option.
public class setcmdCommand extends commandDDL
{
    // The options: PLANONLY (value Boolean; kept as session property 1), TRANSACTION (value
    // int[] of isolation level and access mode, as START TRANSACTION takes them), SCHEMA (value
    // the schema name), PATH (value a collxnVector of schema names) and ROLE (value the role
    // name, NONE for none).
    public static final int PLANONLY = 1;
    public static final int TRANSACTION = 2;
    public static final int SCHEMA = 3;
    public static final int PATH = 4;
    public static final int ROLE = 5;

    /**
     * Any value other than PLANONLY, TRANSACTION, SCHEMA or PATH falls to the default branch and
     * is handled as ROLE.
     */
    private int setOption;
    private Object optionValue;

    public void execute() throws dbexcpException
    {
        session session = sessionManager.getCurrentSession();
        switch (setOption)
        {
        case PLANONLY:
            session.addProperty(PLANONLY, optionValue);
            break;
        case TRANSACTION:
        {
            // for the next transaction: the one begun for this statement is ended first
            int[] modes = (int[]) optionValue;
            strxnCommand.endStatementTransaction();
            strxnCommand.setModes(session, modes[0], modes[1]);
            break;
        }
        case SCHEMA:
        {
            // the schema becomes the current schema and goes in front of the path, where
            // unqualified names are looked up (as at logon)
            String schema = syscatStatic.getSchema((String) optionValue).getSchemaName();
            session.setSchemaName(schema);
            // Removed first so the schema appears on the path only once. A schema already on the
            // path moves to the front.
            session.getCurrentPath().removeElement(schema);
            session.addCurrentPath(schema);
            break;
        }
        case PATH:
        {
            collxnVector names = (collxnVector) optionValue;
            collxnVector path = new collxnVector();
            for (int i = 0; i < names.size(); i++)
            {
                // The stored name is the one the catalog returns, not the text as given. The path
                // is built apart and set only after every lookup, so an exception here leaves the
                // session path as it was.
                path.addElement(syscatStatic.getSchema((String) names.elementAt(i)).getSchemaName());
            }
            session.setCurrentPath(path);
            break;
        }
        // ROLE, and any unlisted option value.
        default:
            setRole(session, (String) optionValue);
        }
    }

    // A user may act in a role granted to him (to one of his roles, or to PUBLIC); a database
    // administrator in any role.
    private static void setRole(session session, String roleName) throws dbexcpException
    {
        // Compared exactly. No role is kept as an empty name with id -1.
        if (roleName.equals("NONE"))
        {
            session.setCurrentRoleName("");
            session.setCurrentRoleId(-1);
            return;
        }
        int roleId = syscatStatic.getRoleId(roleName);
        // A database administrator skips the privilege check.
        if (!syscatStatic.isAuthIdDBA(session.getUserId()))
        {
            syscatStatic.checkForRolePriv(session.getUserId(), -1, roleId, false, true);
        }
        // The session's role changes only after the check has returned.
        session.setCurrentRoleName(roleName);
        session.setCurrentRoleId(roleId);
    }

    public int getCommandId()
    {
        return 28;
    }

    // The option being set.
    public int getSetOption()
    {
        return setOption;
    }

    // The new value of the option.
    public Object getOptionValue()
    {
        return optionValue;
    }

    public void setOption(int setOption, Object optionValue)
    {
        this.setOption = setOption;
        this.optionValue = optionValue;
    }
}
