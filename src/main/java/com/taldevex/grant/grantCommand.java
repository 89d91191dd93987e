package com.taldevex.grant;

import com.taldevex.api.apiCache;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandGrantRevoke;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defTable;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatPrivileges;
import com.taldevex.syscat.syscatRolePrivileges;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;

// GRANT and REVOKE command: writes (or deletes) the rows of the privilege and role catalogs
// for each grantee the base command hands over.
public class grantCommand extends commandGrantRevoke
{
    // true for GRANT, false for REVOKE
    private final boolean grant;

    /**
     * Set only by the parser for GRANT. It decides the grantable flag of new rows and whether an
     * existing row is updated.
     */
    private boolean withGrantOption;

    public grantCommand(boolean grant)
    {
        this.grant = grant;
    }

    public void setWithGrantOption(boolean withGrantOption)
    {
        this.withGrantOption = withGrantOption;
    }

    public int getCommandId()
    {
        return grant ? 22 : 23;
    }

    // Resolves the grantor; a grant needs the grantor to hold what it grants with the grant
    // option (a database administrator, the owner of the object's schema, or an explicit
    // grantor named by a database administrator need not).
    public void execute() throws dbexcpException
    {
        dtBoolean explicitGrantor = new dtBoolean();
        // Must run first: the checks below are skipped when it reports an explicit grantor.
        determineGrantor(explicitGrantor);
        session session = getSessionManager().getCurrentSession();
        int userId = session.getUserId();
        int roleId = session.getCurrentRoleId();
        // Only GRANT is checked here; REVOKE goes straight to the base command.
        if (grant && !explicitGrantor.getBooleanValue() && !syscatStatic.checkForDBA(userId, roleId))
        {
            if (getRoleCmd())
            {
                collxnIEnumerator e = getRoleNames().elements();
                while (e.hasMoreElements())
                {
                    String role = ((defUserName) e.nextElement()).getUserName().getStringValue();
                    // Every role named must pass. The first failure throws 15081 before any
                    // catalog row is written.
                    if (!syscatStatic.checkForRolePriv(userId, roleId, syscatStatic.getRoleId(role),
                                                       true, false))
                    {
                        throw new dbexcpException(15081);
                    }
                }
            }
            else if (!syscatStatic.checkIfSchemaOwner(getSchemaName().getStringValue(), userId,
                                                      roleId, false))
            {
                checkGrantable(userId, roleId);
            }
        }
        // Reached only after every check has passed, so a failed check leaves the catalogs
        // untouched.
        super.execute();
    }

    // Error 15080 unless the user or role holds each privilege with the grant option, on the
    // table or on every column named.
    private void checkGrantable(int userId, int roleId) throws dbexcpException
    {
        // Any other object type is a routine; the parser stores its single expRoutine first in the
        // first column list.
        if (getPrivObjectType() != 187)
        {
            expRoutine routine = (expRoutine) ((collxnVector) getPrivColumnList().firstElement()).firstElement();
            // The privilege checked is always "E", whatever privileges were listed.
            if (!syscatStatic.checkForRoutinePriv(routine.getRefRoutine().getRoutine().getSchemaId(),
                    routine.getRefRoutine().getRoutine().getRoutineId(), "E", userId, roleId, true, false))
            {
                throw new dbexcpException(15080);
            }
            return;
        }
        defTable table = getRefTable().getTableDef();
        for (int i = 0; i < getPrivilegesList().size(); i++)
        {
            // Privileges are checked by their first letter; e.g. "SELECT" gives "S".
            String priv = ((parseToken) getPrivilegesList().elementAt(i)).getStringValue().substring(0, 1);
            // Holding the privilege on the whole table covers any column list.
            if (syscatStatic.checkForTablePriv(table.getSchemaId(), table.getTableId(), priv, userId,
                                               roleId, true, false))
            {
                continue;
            }
            // Column list i belongs to privilege i; the parser adds one per privilege, empty when
            // none was named.
            collxnVector columns = (collxnVector) getPrivColumnList().elementAt(i);
            // Without the table privilege, an empty column list fails, since there are no columns
            // to hold it on.
            boolean granted = columns.size() > 0;
            // Stops at the first column not held.
            for (int j = 0; j < columns.size() && granted; j++)
            {
                String column = ((defColumnName) columns.elementAt(j)).getColumnName().getStringValue();
                granted = syscatStatic.checkForColumnPriv(table.getSchemaId(), table.getTableId(),
                    table.getColDefOf(column).getColumnId(), priv, userId, roleId, true, false);
            }
            if (!granted)
            {
                throw new dbexcpException(15080);
            }
        }
    }

    public void grantRevokeTable(int schemaId, int tableId, String privType, int granteeId,
                                 int grantorId, boolean granteeIsRole)
        throws dbexcpException
    {
        // Column id -1 means no column and is only passed on to the warnings.
        grantRevoke(new syscatTablePrivileges(), new syscatTablePrivileges(), schemaId, tableId,
                    -1, privType, granteeId, grantorId, granteeIsRole);
    }

    public void grantRevokeColumn(int schemaId, int tableId, int colId, String privType,
                                  int granteeId, int grantorId, boolean granteeIsRole)
        throws dbexcpException
    {
        // The column id must be set on both rows here, because grantRevoke sets only the shared
        // fields.
        syscatColumnPrivileges row = new syscatColumnPrivileges();
        syscatColumnPrivileges reverse = new syscatColumnPrivileges();
        row.putColumnId(colId);
        reverse.putColumnId(colId);
        grantRevoke(row, reverse, schemaId, tableId, colId, privType, granteeId, grantorId,
                    granteeIsRole);
    }

    public void grantRevokeRoutine(int schemaId, int routineId, String privType, int granteeId,
                                   int grantorId, boolean granteeIsRole)
        throws dbexcpException
    {
        grantRevoke(new syscatRoutinePrivileges(), new syscatRoutinePrivileges(), schemaId,
                    routineId, -1, privType, granteeId, grantorId, granteeIsRole);
    }

    // Inserts (grant) or deletes (revoke) the row from grantor to grantee. A grant to the
    // grantor's own grantor (the reverse row exists) adds warning 1022 instead; a revoke of a
    // privilege the grantor did not grant adds warning 1010.
    private void grantRevoke(syscatPrivileges row, syscatPrivileges reverse, int schemaId,
                             int objectId, int columnId, String privType, int granteeId,
                             int grantorId, boolean granteeIsRole)
        throws dbexcpException
    {
        // row runs from grantor to grantee. reverse swaps the two ids to detect a grant back to
        // one's own grantor.
        row.putSchemaId(schemaId);
        row.putObjectId(objectId);
        row.putGranteeId(granteeId);
        row.putGrantorId(grantorId);
        row.putPrivilegeType(privType);
        reverse.putSchemaId(schemaId);
        reverse.putObjectId(objectId);
        reverse.putGranteeId(grantorId);
        reverse.putGrantorId(granteeId);
        reverse.putPrivilegeType(privType);
        if (grant && reverse.selectRow(reverse.getNumKeyFlds()))
        {
            raiseWarning(true, grantorId, granteeId, granteeIsRole, privType, -1, schemaId,
                         objectId, columnId);
        }
        else if (grant)
        {
            row.putIsGrantable((byte) (withGrantOption ? 1 : 0));
            // On a failed insert, the row is rewritten only when WITH GRANT OPTION was given, so a
            // plain repeat grant leaves the stored flag as it was.
            if (!row.insertRow() && withGrantOption)
            {
                row.updateRow();
            }
        }
        else if (row.selectRow(row.getNumKeyFlds()))
        {
            // REVOKE removes just the selected grantor-to-grantee row.
            row.deleteRow();
        }
        else
        {
            raiseWarning(false, grantorId, granteeId, granteeIsRole, privType, -1, schemaId,
                         objectId, columnId);
        }
    }

    // The same for a role; a grant that would make a role hold itself raises 15074, and
    // warnings 1023 and 1011 stand for 1022 and 1010.
    public void grantRevokeRole(int granteeId, int roleId, int grantorId, boolean granteeIsRole)
        throws dbexcpException
    {
        syscatRolePrivileges row = new syscatRolePrivileges();
        row.putGranteeId(granteeId);
        row.putRoleId(roleId);
        row.putGrantorId(grantorId);
        syscatRolePrivileges reverse = new syscatRolePrivileges();
        reverse.putGranteeId(grantorId);
        reverse.putRoleId(roleId);
        reverse.putGrantorId(granteeId);
        // Besides a direct self-grant, this checks whether roleId already holds the grantee role,
        // which would close a cycle.
        if (grant && (roleId == granteeId
                      || (granteeIsRole && syscatStatic.checkForRolePriv(roleId, roleId, granteeId,
                                                                         false, false))))
        {
            throw new dbexcpException(15074);
        }
        // Matches on the three fields set above: grantee, role and grantor.
        if (grant && reverse.selectRow(3))
        {
            raiseWarning(true, grantorId, granteeId, granteeIsRole, "", roleId, -1, -1, -1);
        }
        else if (grant)
        {
            row.putIsGrantable((byte) (withGrantOption ? 1 : 0));
            if (!row.insertRow() && withGrantOption)
            {
                row.updateRow();
            }
        }
        else if (row.selectRow(3))
        {
            row.deleteRow();
        }
        else
        {
            raiseWarning(false, grantorId, granteeId, granteeIsRole, "", roleId, -1, -1, -1);
        }
    }

    // Statements compiled under the old privileges are compiled again.
    public void apiCacheClear() throws dbexcpException
    {
        // Cleared as a whole, whichever object changed.
        apiCache.getApiCache().clear(true);
    }
}
