package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

/**
 * commandGrantRevoke.java
 *
 * <P>
 * Grant and Revoke Command.
 * <P>
 * This forms the basis for the Grant and Revoke commands.
 */
public class commandGrantRevoke extends commandDDL {

    /**
     * Holds one parseToken per privilege, in statement order.
     */
    private collxnVector privilegeTypes;
    /**
     * Holds one collxnVector of column names per privilege; execute pairs the two lists by
     * position.
     */
    private collxnVector privColumns;

    private int privObjectType;  // TABLE or ROUTINE
    private defSchemaObjectName privObjectName;
    private boolean allPrivileges;

    private refTable refTable;

    private collxnVector roleNames;
    private collxnVector granteeList;

    private defUserName grantorName;
    private int grantorId;

    private boolean roleCmd;

    //----------------------------------------------------------------
    public commandGrantRevoke() {
        privilegeTypes = new collxnVector();
        privColumns = new collxnVector();
        privObjectType = -1;
        privObjectName = null;
        allPrivileges = false;
        refTable = null;
        roleNames = null;
        granteeList = null;
        roleCmd = false;
    }//end commandGrantRevoke()

    //----------------------------------------------------------------
    /**
    * set the privileged columns
    */
    public void addPrivColumns(collxnVector col) {
        // Appends one whole list; calls must follow the same order as addPrivilegeType so that
        // each list lines up with its privilege.
        privColumns.addElement(col);
    }//end addPrivColumns

    //----------------------------------------------------------------
    /**
    * set the privilege type
    */
    public void addPrivilegeType(parseToken privType) {
        privilegeTypes.addElement(privType);
    } //end addPrivilegeType

    //----------------------------------------------------------------
    /**
    * get privilege columns
    */
    public collxnVector getPrivColumnList() {
        return privColumns;
    }

    //----------------------------------------------------------------
    /**
    * get grantee list
    */
    public collxnVector getGranteeList() {
        return granteeList;
    }

    //----------------------------------------------------------------
    /*
    * get privilege object name
    */
    public parseToken getPrivObjectName() {
        // privObjectName must be set before this or getSchemaName is called.
        return privObjectName.getObjectName();
    }

    //----------------------------------------------------------------
    /*
    * get privilege object type
    */
    public int getPrivObjectType() {
        return privObjectType;
    }

    //----------------------------------------------------------------
    /*
    * get privilege types
    */
    public collxnVector getPrivilegesList() {
        return privilegeTypes;
    }

    //----------------------------------------------------------------
    /*
    * get the schema name
    */
    public parseToken getSchemaName() {
        return privObjectName.getSchemaName();
    }

    //----------------------------------------------------------------
    /**
    * get the all privileges
    */
    public boolean getAllPrivileges() {
        return allPrivileges;
    }

    //----------------------------------------------------------------
    /**
    * get the refTable
    */
    public refTable getRefTable() {
        return refTable;
    }

    //----------------------------------------------------------------
    /**
    * get the role names
    */
    public collxnVector getRoleNames() {
        return roleNames;
    }

    //----------------------------------------------------------------
    /**
        * get grantor name
    */
    public defUserName getGrantorName() {
        return grantorName;
    }

    //----------------------------------------------------------------
    /**
        * get grantor id
    */
    public int getGrantorId() {
        return grantorId;
    }

    //----------------------------------------------------------------
    /**
    * get the roleCmd
    */
    public boolean getRoleCmd() {
        return roleCmd;
    }

    //----------------------------------------------------------------
    /**
    * set privilege column list
    */
    public void setPrivColumns(collxnVector privCols) {
        privColumns = privCols;
    }

    //----------------------------------------------------------------
    /**
    * set grantee list
    */
    public void setGranteeList(collxnVector list) {
        granteeList = list;
    }

    //----------------------------------------------------------------
    /**
    * set privilege object name
    */
    public void setPrivObjectName(defSchemaObjectName objectName) {
        privObjectName = objectName;
    }

    //----------------------------------------------------------------
    /**
    * set the schema name
    */
    public void setSchemaName(parseToken name) {
        // Changes the shared defSchemaObjectName in place, so the object name must already be set.
        privObjectName.setSchemaName(name);
    }

    //----------------------------------------------------------------
    /**
    * set the privilege object type
    */
    public void setPrivObjectType(int type) {
        privObjectType = type;
    }

    //----------------------------------------------------------------
    /**
    * set the privilege types
    */
    public void setPrivilegeTypes(collxnVector list) {
        privilegeTypes = list;
    }

    //----------------------------------------------------------------
    /**
    * set the allPrivileges
    */
    public void setAllPrivileges(boolean type) {
        allPrivileges = type;
    }

    //----------------------------------------------------------------
    /**
    * set the refTable for the column name
    */
    public void setRefTable(refTable ref) {
        refTable = ref;
    }

    //----------------------------------------------------------------
    /**
    * set the role name list
    */
    public void setRoleNames(collxnVector list) {
        roleNames = list;
    }

    //----------------------------------------------------------------
    /**
    * set the grantor name
    */
    public void setGrantorName(defUserName name) {
        grantorName = name;
    }

    //----------------------------------------------------------------
    /**
    * set the grantor id
    */
    public void setGrantorId(int id) {
        grantorId = id;
    }

    //----------------------------------------------------------------
    /**
    * set the roleCmd
    */
    public void setRoleCmd(boolean role) {
        roleCmd = role;
    }

    //----------------------------------------------------------------
    /**
    * Grants or revokes roles, table, column or routine privileges
    * for each grantee.
    * @exception dbexcpException
    */
    public void execute() throws dbexcpException {
        // The grantee list must be set first. Each grantee is handled on its own, and a skipped
        // grantee does not stop the others.
        collxnIEnumerator granteeEnum = getGranteeList().elements();
        while (granteeEnum.hasMoreElements()) {
            defUserName name = (defUserName)granteeEnum.nextElement();
            String granteeName = name.getUserName().getStringValue();
            dtBoolean isRole = new dtBoolean();
            int granteeId = syscatStatic.getAuthId(granteeName, isRole);
            boolean role = isRole.getBooleanValue(); // true if role or public
            boolean dba = syscatStatic.isAuthIdDBA(granteeId);
            // DBA grantees and auth id 6 are never granted or revoked anything; each adds warning
            // 1020 and moves on to the next grantee.
            if (dba || granteeId == 6) {
                Object[] val = {granteeName};
                (getSessionManager().getCurrentSession()).
                    addSQLStatementWarning(new
                    dbexcpException(1020, val));
                continue;
            } //endif

            if (getRoleCmd()) {
                // grant or revoke the role
                collxnIEnumerator roleEnum = getRoleNames().elements();
                while (roleEnum.hasMoreElements()) {
                    defUserName name2 = (defUserName)roleEnum.nextElement();
                    String rname = name2.getUserName().getStringValue();
                    int roleId = syscatStatic.getRoleId(rname);
                    // The role flag passed on belongs to the grantee, not to the role being
                    // granted.
                    grantRevokeRole(granteeId, roleId, getGrantorId(), role);
                } //endWhile
            } else {
                // grant or revoke atleast 1 priv
                if (granteeId ==
                    syscatStatic.getSchema(
                      getSchemaName().getStringValue()). getOwnerId()) {
                    // Reached when the grantee owns the schema of the object; warning 1021 is
                    // added and no privilege is processed for that grantee.
                    Object [] val2 = {granteeName};
                    (getSessionManager().getCurrentSession()).
                        addSQLStatementWarning(new dbexcpException(1021, val2));
                    continue;
                } //endif

                switch (getPrivObjectType()) {
                    case 187: {
                        defTable defTable = getRefTable().getTableDef();
                        int tblType = defTable.getTableType();
                        int tblSchemaId = defTable.getSchemaId();
                        int tblId = defTable.getTableId();

                        collxnVector col = null;

                        // PROCESS columns
                        collxnIEnumerator colListEnum = getPrivColumnList().elements();
                        // PROCESS list of privilege names
                        collxnIEnumerator privEnum = getPrivilegesList().elements();
                        while (privEnum.hasMoreElements()) {
                            parseToken privToken = (parseToken)privEnum.nextElement();
                            // Only the first letter is kept, so "SELECT" becomes "S". raiseWarning
                            // turns these same letters back into names.
                            String priv = privToken.getStringValue().substring(0, 1);
                            // REFERENCES and TRIGGER privileges are skipped on a view
                            if (tblType == 3 &&
                                (priv.equals("R") || priv.equals("T"))) {
                                // A skipped privilege still uses up its column list, so the
                                // later privileges keep their own column lists.
                                if (colListEnum.hasMoreElements()) {
                                    colListEnum.nextElement();
                                }
                                continue;
                            } else {
                                // When the column lists run out, col keeps the list used by the
                                // previous privilege.
                                if (colListEnum.hasMoreElements()) {
                                    col = (collxnVector)colListEnum.nextElement();
                                }
                            } //endif

                            // An empty column list means the privilege covers the whole table.
                            if (col.size() == 0) {
                                // no columns given: privilege applies to the whole table
                                grantRevokeTable(tblSchemaId,
                                             tblId, priv, granteeId, getGrantorId(), role);
                            } else {
                                int tblColId = -1; // dummy value
                                collxnIEnumerator colEnum = col.elements();
                                while (colEnum.hasMoreElements()) {
                                    defColumnName defColName = (defColumnName)colEnum.nextElement();
                                    // get column id
                                    String name2 = defColName.getColumnName().getStringValue();
                                    // Column names are resolved against the table definition that
                                    // refTable resolved.
                                    tblColId = defTable.getColDefOf(name2).getColumnId();
                                    grantRevokeColumn(tblSchemaId,
                                            tblId, tblColId, priv, granteeId, getGrantorId(), role);
                                } //endwhile
                            } //endif
                        } //endwhile
                        break;
                    } //endtable

                    case 86:
                    case 150:
                    case 166:
                    {
                        // parser for one routine
                        expRoutine expRoutine = (expRoutine)((collxnVector)getPrivColumnList().firstElement()).firstElement();
                        defRoutine defRoutine = (expRoutine.getRefRoutine()).getRoutine();
                        // Routine privileges are always passed as "E", whatever privilege tokens
                        // were parsed.
                        grantRevokeRoutine(defRoutine.getSchemaId(),
                                       defRoutine.getRoutineId(),
                                       "E", granteeId,
                                       getGrantorId(), role);
                         break;
                    }
                    default: {
                        // nothing
                    } //end default
                } //endswitch
            } //endelse
        } //endwhile
        // Runs once after all grantees, even when every grantee was skipped.
        apiCacheClear();
    }//end execute

    //------------------------------------------------------------------------------
    /**
    * Called for each table grant / revoke; does nothing here.
    *
    * @param schemaId schema identifier
    * @param tableId table identifier
    * @param privType privilege type
    * @param granteeId grantee identifier
    * @param grantorId grantor identifier
    * @param granteeIsRole true if grantee is a role
    *
    */
    public void grantRevokeTable(int schemaId, int tableId, String privType,
                        int granteeId, int grantorId, boolean granteeIsRole)
                        throws dbexcpException {
    }

    //------------------------------------------------------------------------------
    /**
    * Called for each column grant / revoke; does nothing here.
    *
    * @param schemaId Schema identifier
    * @param tableId Table identifier
    * @param colId Column identifier
    * @param privType Privilege type
    * @param granteeId Grantee identifier
    * @param grantorId Grantor identifier
    * @param granteeIsRole True if grantee is a role
    *
    */
    public void grantRevokeColumn(int schemaId, int tableId, int colId, String privType,
                        int granteeId, int grantorId, boolean granteeIsRole)
                        throws dbexcpException {
    }

    //------------------------------------------------------------------------------
    /**
    * Called for each routine grant / revoke; does nothing here.
    *
    * @param schemaId Schema identifier
    * @param routineId Routine identifier
    * @param privType Privilege type
    * @param granteeId Grantee identifier
    * @param grantorId Grantor identifier
    * @param granteeIsRole True if grantee is a role
    *
    */
    public void grantRevokeRoutine(int schemaId, int routineId, String privType,
                        int granteeId, int grantorId, boolean granteeIsRole)
                        throws dbexcpException {
    }

    //------------------------------------------------------------------------------
    /**
    * Called for each role grant / revoke; does nothing here.
    *
    * @param granteeId Grantee identifier
    * @param roleId Role identifier
    * @param grantorId Grantor identifier
    * @param granteeIsRole True if role grantee is a role
    *
    */
    public void grantRevokeRole(int granteeId, int roleId,  int grantorId,
                        boolean granteeIsRole)
                        throws dbexcpException {
    }

    //------------------------------------------------------------------------------
    public void apiCacheClear() throws dbexcpException {
    }

    //------------------------------------------------------------------------------
    public void raiseWarning(
            boolean grant,      // true = grant, false = revoke
            int grantorId,
            int granteeId,
            boolean granteeIsRole,
            String privType,    // one privilege type
            int roleId,         // -1 if not role
            int schemaId,
            int tableId,
            int columnId)       // -1 if table
            throws dbexcpException {
        // Only builds and queues a warning; nothing is written to the catalog.
        Object [] msgParams;
        String grantor = syscatStatic.getUserName(grantorId);
        // An empty user name means the grantor id is a role.
        if (grantor.equals("")) {
            grantor = syscatStatic.getRoleName(grantorId);
        }
        String grantee;
        if (granteeIsRole) {
            grantee = syscatStatic.getRoleName(granteeId);
        } else {
            grantee = syscatStatic.getUserName(granteeId);
        }

        // roleId -1 means a table, column or routine message; any other value means a role
        // message.
        if (roleId != -1) {
            // role
            String role = syscatStatic.getRoleName(roleId);
            Object [] val = {grantor, role, grantee};
            msgParams = val;
            if (grant) {
                (getSessionManager().getCurrentSession()).
                    addSQLStatementWarning(new dbexcpException(1023, msgParams));
            } else {
                (getSessionManager().getCurrentSession()).
                    addSQLStatementWarning(new dbexcpException(1011, msgParams));
            }
        } else {
            // table or column
            String catalog = syscatStatic.getSchemaName(schemaId);
            String table = syscatStatic.getTableName(schemaId, tableId);
            // An empty table name means tableId is a routine id in the same schema.
            if (table.equals("")) {
                // not table, try routine
                table = syscatStatic.getRoutineName(schemaId, tableId);
            }
            String column = "";
            if (columnId != -1) {
                // For example schema "APP", table "EMP" and column "NAME" give "APP.EMP.NAME".
                // With columnId -1 the result is "APP.EMP".
                column = "." + syscatStatic.getColumnName(tableId, columnId);
            }
            String table_column = catalog + "." + table + column;
            // Letters not in the list below, such as the routine "E", show as "?".
            String right = "?";
            if (privType.equals("S")) {
                right =  "SELECT";
            } else
            if (privType.equals("I")) {
                right =  "INSERT";
            } else {
            if (privType.equals("U")) {
                right =  "UPDATE";
            } else
            if (privType.equals("D")) {
                right =  "DELETE";
            } else
            if (privType.equals("R")) {
                right =  "REFERENCES";
            } else
            if (privType.equals("T")) {
                right =  "TRIGGER";
            }}
            Object [] val = {grantor, right, grantee, table_column};
            msgParams = val;
            if (grant) {
                (getSessionManager().getCurrentSession()).
                    addSQLStatementWarning(new dbexcpException(1022, msgParams));
            } else {
                (getSessionManager().getCurrentSession()).
                    addSQLStatementWarning(new dbexcpException(1010, msgParams));
            }
        } //endif
    }

    //------------------------------------------------------------------------------
    /**
    * Resolves the grantor of the GRANTED BY clause and sets the grantor id.
    *
    * @param explicitGrantor set to true when an explicit grantor name was given
    * @return true if the grantor is a role
    *
    */
    public boolean determineGrantor(dtBoolean explicitGrantor) throws dbexcpException {
        // Reset first, so the flag is true only when an explicit grantor name is resolved.
        explicitGrantor.setBooleanValue(false);
        boolean grantorIsRole = false;

        session session =
                (getSessionManager().getCurrentSession());

        // determine validity of GRANTED BY clause
        String grantor = grantorName.getUserName().getStringValue();
        // The placeholder is replaced in grantorName by the real user name, so later messages show
        // the resolved name.
        if (grantor.equals("CURRENT_USER")) {
            grantorId = session.getUserId();
            grantorName.getUserName().setStringValue(session.getUserName());
        } else
        if (grantor.equals("CURRENT_ROLE")) {
            // CURRENT_ROLE needs an active role in the session.
            if (session.getCurrentRoleName().equals("")) {
                throw new dbexcpException(15075);
            }
            grantorId = session.getCurrentRoleId();
            grantorName.getUserName().
                    setStringValue(session.getCurrentRoleName());
            grantorIsRole = true;
        } else {
            // test for DBA user
            if (!syscatStatic.checkForDBA(session.getUserId(),
                                          session.getCurrentRoleId())) {
                throw new dbexcpException(15088);
            }
            // 'PUBLIC' is not allowed as grantor
            if (grantor.equals("PUBLIC")) {
                Object [] val = {"PUBLIC"};
                throw new dbexcpException(15072, val);
            }
            // get grantor id
            dtBoolean isRole = new dtBoolean();
            grantorId = syscatStatic.getAuthId(grantor, isRole);
            grantorIsRole = isRole.getBooleanValue();
            explicitGrantor.setBooleanValue(true);
        } //endif

        return grantorIsRole;
    } //determineGrantor

     //----------------------------------------------------------------
    protected sessionManager getSessionManager() {
        // Protected so that subclasses can supply another session manager.
        return sessionManager.getSessionManager();
    } //end getSessionManager

}//end commandGrantRevoke
