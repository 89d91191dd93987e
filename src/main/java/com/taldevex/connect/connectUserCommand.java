package com.taldevex.connect;

import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

// The CONNECT statement: the connection's session logs on anew as the user named, to the
// database it works in, once the password is checked; schema, path and role become the user's.
public class connectUserCommand extends commandDDL
{
    private String databaseName;
    private String userName;
    /**
     * Stays empty when the statement has no USING clause.
     */
    private String password = "";

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void execute() throws dbexcpException
    {
        session current = sessionManager.getCurrentSession();
        // the catalog of the session's database names no other database (error 15021)
        cdbaseCommand database = new cdbaseCommand(databaseName, false);
        // Runs before any change to the session, so a failure here leaves the session untouched.
        database.execute();
        connectCommand logon = new connectCommand(database, userName, password);
        // checked before the session takes the new name, so a refused connect leaves it as it was
        syscatStatic.validateUserPassword(logon.getUserName().getUserName().getStringValue(),
                                          logon.getPassword().getStringValue());
        // The previous user's role is cleared before logon; the empty name goes with id -1.
        current.setCurrentRoleName("");
        current.setCurrentRoleId(-1);
        logon.logon(current);
    }

    public int getCommandId()
    {
        // Command id of CONNECT.
        return 10;
    }
}
