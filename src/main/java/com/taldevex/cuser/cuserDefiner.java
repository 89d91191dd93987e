package com.taldevex.cuser;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatStatic;

// Definer of CREATE and DROP of users and roles: only a database administrator may run them.
public class cuserDefiner extends defBase
{
    public void define(compileContext context) throws dbexcpException
    {
        session session = getSessionManager().getCurrentSession();
        // The session's user id and its current role are checked together. Without DBA rights,
        // 15087 is raised and nothing is defined.
        if (!syscatStatic.checkForDBA(session.getUserId(), session.getCurrentRoleId()))
        {
            throw new dbexcpException(15087);
        }
    }
}
