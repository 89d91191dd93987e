package com.taldevex.def;

import com.taldevex.bexp.bexpEquals;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseSQLRunStmts;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpJoinCondition;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTableTemp;
import com.taldevex.ref.refTrigger;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.setassign.setassignCommand;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.table.tableRow;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.updateCommand;
import com.taldevex.view.viewComposer;

/**
 * Class responsible for resolving references to schema and container objects
 * <P>
 * This is the base class for all objects that resolve references to various
 * objects.
 * </P>
 */
public class defBase implements defInterface, dbexcpConstants {

    /**
     * Cache reference to the compile context of the statement
     */
    private compileContext compileContext;

    /**
     * Cache reference to the def area of the query block
     */
    private defArea defArea;

    //map of column expressions to their column definitions
    protected collxnHashtable m_ColTabToColDef = new collxnHashtable();

    //cache of schema objects to avoid multiple getDefinition() calls.
    private collxnHashtable schemaCache = new collxnHashtable();

    //cache of command type...used by getCommandType() method
    private commandInterface commandType = null;

    //target table of the DML command
    private refTable refTargetTable = null;

    //set when a column reference resolves to an outer query
    private boolean correlatedFlag = false;

    private viewComposer viewComposer = null;

    private boolean ignoreSecurityChecking = false;

    // used by view definition command to lookup objects used in the view
    // as well as for checking privileges.
    private String creatingViewSchemaName = null;

    // this is used to determine what grant we should give to the owner as well as
    // to determine if the user is the grantor of the permission
    // We also use this flag as a special case and use it to know whether we are
    // checking for a grant result
    private boolean hasGrantOption = false;

    private boolean cascadedCheckOption = false;

    // The query block whose USING and NATURAL joins are defined, null when none is.
    private qexpQueryBlock joinBlock = null;

    /**
     * Default constructor
     */
    public defBase() {
    } // defBase

    /**
     * Resolves references to defintions of schema objects in
     * the pointbase database.
     * <P>
     * This method calls defineTables, defineColumns and the privilege
     * checking methods
     * </P>
     *
     * @param cxt
     *      compilation context of the query or sub query block
     */
    public void define(compileContext cxt) throws dbexcpException {
        correlatedFlag = false;
        compileContext = cxt;
        // The command is fetched once and cached. When define runs again for each subquery block,
        // the command already cached or set through setCommandType is reused.
        if (commandType == null) {
            commandType = getCommand();
        }

        qexpQueryBlock qb = cxt.getCurrentQueryBlock();
        boolean hasParentQueryBlock = false;
        boolean selectCommandInd = false;

        if (qb == null) {
            defArea = cxt.getDefArea();
        } else {
            defArea = qb.getDefArea();
            if (qb.getQueryTop().getParent() != null) {
                hasParentQueryBlock = true;
            }

            // command id 2 is SELECT
            if (commandType != null && commandType.getCommandId() == 2) {
                selectCommandInd = true;
            }

            // table reference for select, correlated select
            // of delete and update commands (ids 3 and 4)
            if (refTargetTable == null &&
                (selectCommandInd ||
                    (hasParentQueryBlock &&
                        commandType != null &&
                        (commandType.getCommandId() == 3 ||
                            commandType.getCommandId() == 4)))) {
                refTargetTable = ((commandDML) commandType).getTable();
            }

        }

        // get the table, schema, and column definitions
        defineTables();

        // Tables must be defined first: join conditions, asterisk expansion and column resolution
        // all look names up in the def area that defineTables fills.
        defineJoinConditions(qb);

        // Asterisk expansion runs here only for blocks that have a parent query. Top-level blocks
        // are handled by defineAllColumns instead.
        if (hasParentQueryBlock) {
            expandAsterisks(qb);
        } else {
            defineAllColumns(cxt);
        }
        defineColumns(cxt);

        // set up the trigger vectors for tables in
        // select, update with sub-query, and delete with sub-query
        if (commandType != null && (commandType.getCommandId() == 2 || commandType.getCommandId() == 4 || commandType.getCommandId() == 3)) {

            // Row triggers are built only when no target table is known, which means the command's
            // own table. They are cached on that table for the before and after events.
            if (refTargetTable == null) {
                refTable tab = ((commandDML) commandType).getTable();
                //cache row triggers for select, delete and update commands
                tab.setBRowTriggerConstraint(defineTriggers(tab.getTableId(), "R", "B", tab));
                tab.setARowTriggerConstraint(defineTriggers(tab.getTableId(), "R", "A", tab));
                tab.setBStmtTriggerConstraint(defineTriggers(tab.getTableId(), "S", "B", tab));
                tab.setAStmtTriggerConstraint(defineTriggers(tab.getTableId(), "S", "A", tab));

            }
        }

        // The correlated flag is reset on each define call and copied to the query top only when
        // set, so an earlier true value on the query top is never cleared here.
        if (qb != null && correlatedFlag) {
            qb.getQueryTop().setCorrSubqueryFlag(correlatedFlag);
        }

        defineSQLRoutines(cxt);

        // Privilege checks run only when SQLSecurity.enabled is set and they have not been
        // switched off, as is done while composing views. Top-level non-SELECT statements use the
        // subclass DML check. Everything else is checked as SELECT.
        if (dbgaMain.getProcessIniProps().getBooleanValue("SQLSecurity.enabled") && (ignoreSecurityChecking == false)) {

            // if there is no parent query block or if the command is not a SELECT
            // then go to the checking for DMLs on tables
            if (((!hasParentQueryBlock) && (!selectCommandInd))) {

                // check for DMLs on tables if they are defined
                defineCheckPrivileges(cxt);
            } else {

                // else check for DQL on tables (even correlated subqueries)
                defineDMLDQLCheckPrivileges("SELECT");

            }
        }
        // Table access is set up last, after definitions and privileges are settled.
        setUpTableAccess();
        return;
    } // define

    /**
     * Creates a reference to a table using schema and table ids
     *<P>
     * <I>Note: This will cause a table definition to be opened and
     * cached within the refTable object.</I>
     *</P>
     * 
     * @param schemaId
     *              identifier of a schema
     * @param tableId
     *              identifier of a table
     */
    public static refTable constructRefTable(int schemaId, int tableId) throws dbexcpException {
        // Unknown schema ids raise 15037, and unknown table ids raise 15038 with the schema name
        // and the id.
        defSchema schema = new defSchema();
        if (!schema.getDefinition(schemaId)) {
            throw new dbexcpException(15037, Integer.toString(schemaId));
        }

        defTable dtab = defTable.getDefTable(schema, tableId);
        if (dtab == null) {
            String error[] = { schema.getSchemaName().getSchemaName().getStringValue(),
                    Integer.toString(tableId) };
            throw new dbexcpException(15038, error);
        }
        return new refTable(dtab);

    }

    /**
     * Iterates through a collection of expressions to resolve references to SQLRoutine definitions
     *
     * @param exprEnum enumeration of a collection
     */
    public void defineSQLRoutinesForExpressions(collxnIEnumerator exprEnum) throws dbexcpException {
        expInterface expr = null;
        while (exprEnum.hasMoreElements()) {
            expr = (expInterface) exprEnum.nextElement();

            // Nested containers are walked depth-first, so routines inside any sub-expression are
            // defined as well.
            defineSQLRoutine(expr);
            if (expr instanceof tcheckContainerCollection) {
                defineSQLRoutinesForExpressions(((tcheckContainerCollection) expr).getTypeCheckElements());
            }
        }
    }

    public viewComposer getViewComposer() {
        return viewComposer;
    }

    public void setViewComposer(viewComposer viewComposer) {
        this.viewComposer = viewComposer;
    }

    public void setIgnoreSecurityChecking(boolean ignoreSecurityChecking) {
        this.ignoreSecurityChecking = ignoreSecurityChecking;
    }

    public void setCreatingViewSchemaName(String viewSchemaName) {
        creatingViewSchemaName = viewSchemaName;
    }

    public boolean getHasGrantOption() {
        return hasGrantOption;
    }

    public void setHasGrantOption(boolean grantOption) {
        hasGrantOption = grantOption;
    }

    public boolean getCascadedCheckOption() {
        return cascadedCheckOption;
    }

    public void setCascadedCheckOption(boolean checkOption) {
        cascadedCheckOption = checkOption;
    }

    /**
     * Returns the command type
     *
     * @return the command type
     */
    public commandInterface getCommandType() {
        return commandType;
    }

    /**
     * Sets the command type
     *
     * @param cmd
     *          command to be used
     */
    public void setCommandType(commandInterface cmd) {
        commandType = cmd;
    }

    /**
     * Returns an reference to a table
     *
     * @return table reference
     */
    public refTable getRefTargetTable() {
        return refTargetTable;
    }

    /**
     * Sets a reference to a table
     *
     * @param target a reference of table to target
     */
    public void setRefTargetTable(refTable target) {
        refTargetTable = target;
    }

    /**
     * Sets the def area to be used
     *
     * @param da DefArea to be used
     */
    public void setDefArea(defArea da) {
        defArea = da;
    }

    /**
     * For all DMLs other than INSERTs and all DQLs check to see if the current user has
     * been granted the privilege to do so.
     **/
    public boolean defineDMLDQLCheckPrivileges(String pString) throws dbexcpException {
        boolean dbaIndicator = false;
        boolean deleteIndicator = false;
        int userId;
        int roleId;
        sessionManager smgr = getSessionManager();

        session currentSession = smgr.getCurrentSession();
        userId = currentSession.getUserId();

        roleId = currentSession.getCurrentRoleId();
        // Only the first letter of the privilege name is used as the privilege code, for example
        // "DELETE" becomes "D". An empty string would throw here.
        String privString = pString.substring(0, 1);

        if (privString.equals("D")) {
            deleteIndicator = true;
        }

        if (syscatStatic.checkForDBA(userId, roleId)) {

            // Don't worry if this is a DBA - they let everything through
            // Except if the statement is a DELETE from table or Access to table
            // e.g. some one granted DELETE to public and the DBA specifies DELETE FROM tab
            // e.g. some one granted SELECT to public and the DBA specifies DROP tab
            if ((userId == 2) || (privString.equals("S"))) {
                return true;
            } else {
                dbaIndicator = true;
            }

        }

        // set up for case of checking privileges of the creator of the view
        // - allows for privileges of both the owner and any roles that they
        // may have been using at the time of the view creation to be validated.
        // but later when the view created is used and checked for privileges then
        // the current privileges of the user and the current role are checked.
        if (creatingViewSchemaName != null) {

            // changing the creator user id will not affect any checks on the owner's currents schemas
            if (userId == syscatStatic.getSchema(creatingViewSchemaName).getOwnerId()) {

                roleId = -1;

                //changing the roleid will have a minor but acceptable affect
                // some object will be granted to the role which the user ended with
                // which would not have been so had the user selected the appropriate
                // ancestor in its path
                // e.g. if the current path = gr, ge and the current role = ge, then the
                // first schemaCheckIfSchemaOwner test above would have failed between the
                // first time the view was created and when it was recreated and the grant object owner
                // would have been changed. But leaving the "wrong role" as the current role is acceptable
                // later on.
            } else {
                userId = -1;
            }

        }

        // Role 6 passes plain SELECT checks outright. When a grant option is being checked, it
        // still goes through the per-table checks.
        if ((roleId == 6) && privString.equals("S") && (hasGrantOption == false)) {
            return true;
        }

        collxnIEnumerator tabEnum = defArea.getTableRefVector().elements();

        refTable table = null;
        defTable dtable = null;
        String schemaName = null;
        int schemaId = -1;
        int tableId = -1;
        int tableType = -1;
        boolean priviledgedFound = false;
        boolean grantOptionFound = false;

        while (tabEnum.hasMoreElements()) {
            table = (refTable) tabEnum.nextElement();
            dtable = table.getTableDef();
            schemaId = dtable.getSchemaId();
            tableId = dtable.getTableId();
            tableType = dtable.getTableType();
            schemaName = table.getSchemaName().getStringValue();
            priviledgedFound = false;
            grantOptionFound = false;

            // table type 2 is a session table
            if (tableType == 2) {
                if (privString.equals("S")) {

                    //-- Should only be user and not roleId ..
                    priviledgedFound = true;
                    grantOptionFound = true;
                } else {
                    Object[] args = { currentSession.getUserName(), pString, schemaName + "." + dtable.getTableName().getTableName().getStringValue() };
                    throw new dbexcpException(15001, args);
                }

            } else {
                // table type 3 is a system table
                if ((dbaIndicator == false) &&
                    ((syscatStatic.checkIfSchemaOwner(dtable.getSchemaOwnerId(), userId, roleId, false) == false) || (tableType == 3))) {

                    if (syscatStatic.checkForTablePriv(schemaId, tableId, privString, userId, roleId, false, deleteIndicator)) {
                        priviledgedFound = true;
                        if (hasGrantOption && syscatStatic.checkForTablePriv(schemaId, tableId, privString, userId, roleId, true, false)) {
                            grantOptionFound = true;
                        }
                    }
                } else {
                    priviledgedFound = true;
                    grantOptionFound = true;
                }

            } // check for SYSTEM tables
            // Column-level checks run only when the table-level privilege is missing, or when a
            // grant option is being sought and the table-level grant option was not found. If both
            // were found at table level, the columns are skipped.
            if ((priviledgedFound == false) || (hasGrantOption && (grantOptionFound == false))) {

                collxnIEnumerator colEnum;
                // For an UPDATE (command id 4) checked for "U", only the SET target columns are
                // checked, taken from the update command's column list. Every other case checks
                // all the columns this table reference uses.
                if ((commandType.getCommandId() == 4) && privString.equals("U")) {
                    colEnum = ((updateCommand) commandType).getColumnList().elements();
                } else {
                    colEnum = table.getColumns();
                }
                // With no columns to check there is nothing that could grant access. A missing
                // table privilege is therefore fatal here, while a missing grant option just
                // clears hasGrantOption.
                if (colEnum.hasMoreElements() == false) {
                    if (priviledgedFound == false) {
                        Object[] args = { currentSession.getUserName(), pString, schemaName + "." + dtable.getTableName().getTableName().getStringValue() };
                        throw new dbexcpException(15001, args);
                    }

                    // We have the table level privileges but no grant option
                    hasGrantOption = false;
                }
                refColumn col = null;
                defColumn dcol = null;
                int columnId = -1;
                while (colEnum.hasMoreElements()) {
                    if ((commandType.getCommandId() == 4) &&
                        privString.equals("U")) {
                        dcol = (((expColumn) colEnum.nextElement()).getColumnRef()).getRefDefColumn();
                    } else {
                        col = (refColumn) colEnum.nextElement();
                        dcol = col.getRefDefColumn();
                    }
                    columnId = dcol.getColumnId();

                    // checkForColumnPriv is called with its final argument true, which per the
                    // note below throws when the privilege is absent. So this call either passes
                    // or aborts the whole check. A tableId of zero or less skips column checks
                    // entirely.
                    if (priviledgedFound == false && tableId > 0) {

                        // checkforColumnPriv automatically throws an Error if not fonud
                        syscatStatic.checkForColumnPriv(schemaId, tableId, columnId, privString, userId, roleId, false, true);
                    }
                    // -- NO SYSTEM OBJECT
                    if (hasGrantOption && (tableId > 0)) {
                        if (syscatStatic.checkForColumnPriv(schemaId, tableId, columnId, privString, userId, roleId, true, false) == false) {
                            // hasGrantOption is cleared for the rest of this statement as soon as
                            // one column lacks the grant option. Later tables and routines then
                            // stop asking for it, and callers read the result through
                            // getHasGrantOption.
                            hasGrantOption = false;
                        }
                    }
                } // end loop through columns
            } // check passed table was not found
        } // end loop through tabRefVector

        return true;

    } // defineDMLDQLCheckPrivileges

    /**
     * Returns  the compilation context
     *
     * @return compile context
     */
    public compileContext getCompileContext() {
        return compileContext;
    } // getCompileContext

    public void defineColumnsForCommandWhere(compileContext cxt) throws dbexcpException {
        defineColumns(cxt);

    } // defineColumnsForCommandWhere

    /**
     * Checks whether the user has privileges to run the DML statement;
     * does nothing here, subclasses override it.
     */
    protected void defineCheckPrivileges(compileContext cxt) throws dbexcpException {

    } // defineCheckPrivileges

    protected void error(int
     ecode, expInterface exp) throws dbexcpException {

        throw new dbexcpException(ecode);
    } // error

    protected void error(int
     ecode, parseToken tok) throws dbexcpException {

        String arg[] = new String[2];
        arg[0] = tok.getStringValue();
        // The token position is passed as the second error argument, after the token text.
        arg[1] = "" + tok.getPosition();
        throw new dbexcpException(ecode, arg);
    } // error

    /**
     * Returns a command object typically associated with the query text
     *
     * @return a command object instance
     */
    protected commandInterface getCommand() {
        return compileContext.getCommand();
    }

    /**
     * Definse the schema, table and alias names
     *
     */
    protected void defineTables() throws dbexcpException {
        refTable table;
        defTable dtable;
        parseToken corToken;

        collxnIEnumerator tabEnum = defArea.getTableRefVector().elements();
        while (tabEnum.hasMoreElements()) {

            // call to define a table reference
            table = (refTable) tabEnum.nextElement();
            corToken = table.getCorName();
            // A duplicate correlation name in one area raises 15005, except for command ids 5 and
            // 13, which may repeat a name. There the later reference replaces the earlier one in
            // the map.
            if ((commandType.getCommandId() != 5) &&
                (commandType.getCommandId() != 13) &&
                (defArea.getTabRef(corToken) != null)) {
                error(15005, corToken);
            }
            defArea.addTabCorToTabRef(corToken, table);

            dtable = findTableDef(table);
            table.setTableDef(dtable);

            // If the refTarget table has been defined then check to see if the
            // current table is the target table. If so then for a SELECT this is an
            // encoded SELECT from the INUSE table, else the query is marked as
            // referencing the target table
            if (refTargetTable != null &&
                (table.getTableDef().getTableId() == refTargetTable.getTableDef().getTableId())) {

                if (commandType.getCommandId() == 2) {

                    String encSelectStmt = "Select * from " +
                        dtable.getTableName().getSchemaName().getStringValue() +
                        "." +
                        dtable.getTableName().getTableName().getStringValue();

                    defView defView = new defView();
                    defView.setViewText(encSelectStmt);
                    defView.setForceNonComposable(true);
                    viewComposer vComposer = getViewComposer();

                    // used in case we need to compose other views on the fly e.g. sessionTmp.dtp
                    if (vComposer == null) {
                        vComposer = new viewComposer(compileContext);
                        setViewComposer(vComposer);
                    }

                    vComposer.processView(table, dtable, defView, false, null, null);

                } else {
                    compileContext.getCurrentQueryBlock().getQueryTop().setReferencesTargetTable(true);

                }
            } // if reference table is the same as current table

        } // end while loop for table references

    } // defineTables

    /**
     * Definse the table name and alias names for the
     * given table reference
     *
     */
    protected void defineTable(refTable tab) throws dbexcpException {
        parseToken corToken = tab.getCorName();
        defArea.addTabCorToTabRef(corToken, tab);
        tab.setTableDef(findTableDef(tab));

    } // defineTable

    /**
     * Builds the referenced triggers defined on the given table for the
     * given granularity and time
     * <BR> the vector returned consists of referenced triggers, or null if
     * there are none
     *
     * @param tableId table id
     * @param granularity trigger granularity
     * @param time trigger time
     * @param tab table reference used for the trigger aliases
     */
    protected collxnVector defineTriggers(int tableId, String granularity, String time, refTable tab) throws dbexcpException {
        collxnVector tempVector = null;
        collxnIEnumerator trigEnum = syscatStatic.getTableTriggersConstraints(tableId, granularity, time, commandType);
        // With no matching triggers, null is returned and no transaction is started.
        if (!trigEnum.hasMoreElements()) {
            return null;
        } else {
            tempVector = new collxnVector();
        }

        // only if a trigger is found is a transaction started

        transxnManager.getTxnManager().condStartTransaction();
        transxnBase currentTx = transxnManager.getTxnManager().getCurrentTransaction();
        syscatTriggers trig = null;
        defTrigger dtrig = null;

        // The recursion count is raised while trigger bodies compile. It is always lowered again
        // in the finally block, even if compilation throws.
        currentTx.incrementTriggerRecursionCount();
        try {
            while (trigEnum.hasMoreElements()) {

                trig = (syscatTriggers) trigEnum.nextElement();
                dtrig = new defTrigger();
                dtrig.setEvent(trig.getEvent());
                dtrig.setTime(trig.getTime());
                dtrig.setGranularity(trig.getGranularity());
                dtrig.setIsAtomic((trig.getIsAtomic() == 1));
                dtrig.setIsColumnListImplicit((trig.getIsColumnListImplicit() == 1));
                dtrig.setNewRowValue(trig.getNewRowValue());
                dtrig.setOldRowValue(trig.getOldRowValue());
                dtrig.setNewTableValue(trig.getNewTableValue());
                dtrig.setOldTableValue(trig.getOldTableValue());

                defSchemaObjectName name = new defSchemaObjectName();
                parseToken tok = new parseToken();
                tok.setStringValue(syscatStatic.getSchemaName(trig.getTableSchemaId()));
                name.setSchemaName(tok);

                parseToken tok2 = new parseToken();
                tok2.setStringValue(syscatStatic.getTableName(trig.getTableSchemaId(), trig.getTableId()));
                name.setObjectName(tok2);
                dtrig.setTableName(name);

                dtrig.setTriggerId(trig.getTriggerId());
                defSchemaObjectName name2 = new defSchemaObjectName();
                parseToken tok3 = new parseToken();
                tok3.setStringValue(syscatStatic.getSchemaName(trig.getTriggerSchemaId()));
                name2.setSchemaName(tok3);

                parseToken tok4 = new parseToken();
                tok4.setStringValue(trig.getTriggerName());
                name2.setObjectName(tok4);
                dtrig.setTriggerName(name2);

                dtrig.setColumnList(syscatStatic.getTriggerColumns(trig.getTableId(), trig.getTriggerId()));

                // Start compilation here
                defArea defArea = new defArea();

                // With no table given, the first table of this area is used as the target of the
                // trigger aliases.
                if (tab == null) {
                    tab = (refTable) this.defArea.getTableRefVector().elementAt(0);
                }

                // alias kinds: 0 new row, 1 old row, 2 new table, 3 old table
                if ((trig.getNewRowValue() != null) && (trig.getNewRowValue().equals("") == false)) {
                    defArea.setTriggerAlias(0, trig.getNewRowValue(), tab);
                }

                if ((trig.getOldRowValue() != null) && (trig.getOldRowValue().equals("") == false)) {
                    defArea.setTriggerAlias(1, trig.getOldRowValue(), tab);
                }

                if ((trig.getNewTableValue() != null) && (trig.getNewTableValue().equals("") == false)) {
                    defArea.setTriggerAlias(2, trig.getNewTableValue(), tab);
                }

                if ((trig.getOldTableValue() != null) && (trig.getOldTableValue().equals("") == false)) {
                    defArea.setTriggerAlias(3, trig.getOldTableValue(), tab);
                }
                dtrig.setReferencedAliases(defArea);

                refTrigger refTrig = new refTrigger(dtrig);

                // eval search condition (WHEN clause).
                if (!(trig.getSearchCondition().equals(""))) {
                    commandWhere searchCond = new commandWhere();
                    new parseSQLRunStmts(trig.getSearchCondition(), searchCond, defArea);
                    dtrig.setSearchText(trig.getSearchCondition());
                    refTrig.addSearchCondition(searchCond);
                }

                // eval statements (trigger's body)
                collxnIEnumerator stmtEnum = (syscatStatic.getTriggerBodyStatements(trig.getTriggerId()));
                parseSQLRunStmts parser = new parseSQLRunStmts();
                commandInterface compiledCommand;
                syscatSQLStatements stmt;
                while (stmtEnum.hasMoreElements()) {
                    compiledCommand = null;
                    stmt = (syscatSQLStatements) stmtEnum.nextElement();
                    dtrig.setTriggerBody(stmt.getSQLText());
                    // a body statement that does not compile fails the statement, as do triggers
                    // nested past the recursion limit
                    compiledCommand = parser.compileTriggerRunStmt(stmt.getSQLText(), defArea);
                    refTrig.addStatement(compiledCommand);

                    // before-row triggers of SELECT/UPDATE: defer errors of SET assignments on the command's columns
                    if (granularity.equals("R") && time.equals("B") && (commandType.getCommandId() == 2 || commandType.getCommandId() == 4) && (compiledCommand != null) && (compiledCommand instanceof setassignCommand)) {
                        commandInsertUpdate commandIU = (commandInsertUpdate) commandType;
                        ((setassignCommand) compiledCommand).setDeferErrors(commandIU.getColumnList());

                    }

                } // end loop through trigger body statements
                tempVector.addElement(refTrig);

            } // end loop through triggers
        } finally {
            currentTx.decrementTriggerRecursionCount();
        }
        return tempVector;
    } // defineTriggers

    /**
     * Gets the column definition to the given column and the table
     *
     * @param col column expression
     * @param tab reference to a table
     *
     * @return column definition
     */
    protected defColumn getColumnDef(expColumn col, refTable tab) throws dbexcpException {

        defColTabKey tcp = new defColTabKey(col, tab);

        //-- Check my column cache ..
        defColumn dcol = (defColumn) m_ColTabToColDef.get(tcp);
        if (dcol != null) {
            return dcol;
        }

        dcol = tab.getTableDef().getColDefOf((col.getColumnName()).getStringValue());
        if (dcol != null) {
            m_ColTabToColDef.put(tcp, dcol);
        }
        return dcol;
    }

    /**
     * Gets the table definitions of a table
     *
     * @param tabRef reference to a table
     *
     * @return table definition
     */
    protected defTable findTableDef(refTable tabRef) throws dbexcpException {
        boolean tableOK = false;
        parseToken schemaToken = null;
        parseToken tableToken = null;
        defSchema schema = null;
        String ss = null;
        defTable dtab = tabRef.getTableDef();

        // If the defTable is available then this is mapped from a constructRefTable(int
        // schemaId, int tableId) call - that is to be used for the select from in-use
        // table (INUSE table). In such a case we need to substitute the INUSE
        // table name with the SQL Text of INUSE table (which has to be a select statement).

        if (dtab != null && dtab.isDerivedTable()) {
            // the query of a derived table is defined first: it gives the table its columns
            if (tabRef instanceof refTableTemp) {
                compileMain.defineDerivedTable(compileContext, (refTableTemp) tabRef);
            }
            processView(compileContext, tabRef, dtab);

            // For session tmp table names cache the definer and use it when we come for the EXECUTE
            generateTempViewDefinition(dtab);
            return dtab;

        }

        schemaToken = tabRef.getSchemaName();
        ss = schemaToken.getStringValue();
        tableToken = tabRef.getTableName();

        // Unqualified table name: each schema on the current session path is tried in order, and
        // the first schema that holds the table wins. An empty path leaves tableOK false and
        // raises 15006. The check uses reference equality against "", so only the interned empty
        // literal counts as empty here.
        if ((ss == null) || (ss == "")) {

            getSessionManager();
            collxnIEnumerator senum = (sessionManager.getCurrentSession()).getCurrentPath().elements();
            while (senum.hasMoreElements()) {

                // currently find defTable returns the def if it finds it - so we
                // could zero the value if no good

                ss = (String) senum.nextElement();
                schemaToken = new parseToken();
                schemaToken.setStringValue(ss);
                schema = (defSchema) schemaCache.get(schemaToken);

                if (schema == null) {
                    schema = new defSchema();
                    if (!schema.getDefinition(schemaToken)) {
                        schema = null;
                    } else {
                        schemaCache.put(schemaToken, schema);
                    }
                }
                if (schema != null) {

                    /*
                    depending on the command we don't want communication control to happen when
                    we call defTable.getDefTable for example on a select to find out if there is a 
                    multi row transfer view associated with the table as this will relase the table from use.
                    On a select for example we know there is never a multi row transfer view and when the
                    select support "select ... update " which will have the columns to be updated
                    known to us then we can setup the communication control export or import tables then.
                     */

                    // -- Caution schema Owner Id here is not set .. shouldn't be required
                    // -- as the table will either have an owner or not
                    int comCommInd = 0;

                    // top level SELECT
                    if ((commandType != null) &&
                        (commandType.getCommandId() == 2) &&
                        (compileContext.getCurrentQueryBlock() == null)) {
                        comCommInd = 1;

                    }
                    dtab = defTable.getDefTable(schema, tableToken, (comCommInd == 0));
                }
                if (dtab != null) {
                    tableOK = true;

                    // re-set every time as different schema names are tried
                    tabRef.getSchemaName().setStringValue(schemaToken.getStringValue());
                }
                if (tableOK) {
                    break;
                }

            }
        } else {
            // An explicit schema is cached after its first successful lookup. An unknown schema
            // raises 15300 before anything is cached.
            schema = (defSchema) schemaCache.get(schemaToken);
            if (schema == null) {
                schema = new defSchema();
                if ((schema.getDefinition(schemaToken)) == false) {
                    error(15300, schemaToken);
                }

                schemaCache.put(schemaToken, schema);

            }

            /*
            depending on the command we don't want communication control to happen when
            we call defTable.getDefTable for example on a select to find out if there is a 
            multi row transfer view associated with the table as this will relase the table from use.
            On a select for example we know there is never a multi row transfer view and when the
            select support "select ... update " which will have the columns to be updated
            known to us then we can setup the communication control export or import tables then.
             */

            // top level SELECT
            int comCommInd = 0;

            if ((commandType != null) &&
                (commandType.getCommandId() == 2) &&
                (compileContext.getCurrentQueryBlock() == null)) {
                comCommInd = 1;
            }

            dtab = defTable.getDefTable(schema, tableToken, (comCommInd == 0));

            if (dtab != null) {
                tableOK = true;
            }
        } // else schema is known explicitly
        if (!tableOK) {
            error(15006, tableToken);
        }

        // compose the view unless the command is 34
        if (dtab.getDefView() != null && getCommand().getCommandId() != 34) {
            processView(compileContext, tabRef, dtab);

        }
        // a global temporary table is read and written in the session's storage of it
        if (dtab.getTableType() == 5 && getCommand() instanceof commandDMLDQL) {
            composer(compileContext).substitute(tabRef, new refTableTemp(tabRef, dtab));
        }
        return dtab;

    }

    /**
     * Definse join conditions
     *
     * @param qb
     */
    protected void defineJoinConditions(qexpQueryBlock qb) throws dbexcpException {
        if (qb == null && getCommand() instanceof commandDMLDQL
            && ((commandDMLDQL) getCommand()).getQueryExp() instanceof qexpQueryTop) {
            // the query of the statement, in the statement's def area
            qb = ((qexpQueryTop) ((commandDMLDQL) getCommand()).getQueryExp()).getQueryBlockAt(0);
        }
        if (qb == null || qb.getDefArea() != defArea) {
            return;
        }
        joinBlock = qb;
        collxnIEnumerator joins = qb.getJoinConditionEnum();
        while (joins.hasMoreElements()) {
            qexpJoinCondition join = (qexpJoinCondition) joins.nextElement();
            refTable right = join.getRightTable();
            if (join.isNatural()) {
                // the columns of the joined table that a table before it has too
                collxnIEnumerator columns = right.getTableDef().getColDef();
                while (columns.hasMoreElements()) {
                    parseToken name = ((defColumn) columns.nextElement()).getColumnName().getColumnName();
                    addJoinEquality(join, name, dbexcpDuplicateNaturalJoinColumn, false);
                }
            } else if (join.getUsingColumns() != null) {
                collxnIEnumerator columns = join.getUsingColumns().elements();
                while (columns.hasMoreElements()) {
                    parseToken name = (parseToken) columns.nextElement();
                    if (right.getTableDef().getColDefOf(name.getStringValue()) == null) {
                        error(dbexcpInvalidJoinColumnReference, name);
                    }
                    addJoinEquality(join, name, dbexcpAmbiguousUsingJoinColumn, true);
                }
            }
        }
    }

    // True when the column is one of the equalities of a USING or NATURAL join of the table.
    private boolean isJoinColumn(expColumn col, refTable table) throws dbexcpException {
        collxnIEnumerator joins = (joinBlock == null) ? collxnVector.m_nullEnum : joinBlock.getJoinConditionEnum();
        while (joins.hasMoreElements()) {
            qexpJoinCondition join = (qexpJoinCondition) joins.nextElement();
            if (join.getRightTable() != table || (!join.isNatural() && join.getUsingColumns() == null)) {
                continue;
            }
            collxnIEnumerator equalities = join.getExpressionVector().elements();
            while (equalities.hasMoreElements()) {
                expColumn right = (expColumn) ((expInterface) equalities.nextElement()).getOperand(1);
                if (right.getColumnName().equals(col.getColumnName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Adds left.name = right.name to the join, left being the one table before the joined table
    // that has the column; a column in two of them raises the given code, in none of them
    // InvalidJoinColumnReference when the column is required.
    private void addJoinEquality(qexpJoinCondition join, parseToken name, int ambiguous, boolean required)
        throws dbexcpException {
        refTable left = null;
        collxnIEnumerator tables = join.getLeftTables().elements();
        while (tables.hasMoreElements()) {
            refTable table = (refTable) tables.nextElement();
            if (table.getTableDef().getColDefOf(name.getStringValue()) != null) {
                if (left != null) {
                    error(ambiguous, name);
                }
                left = table;
            }
        }
        if (left == null) {
            if (required) {
                error(dbexcpInvalidJoinColumnReference, name);
            }
            return;
        }
        bexpEquals equality = new bexpEquals();
        refTable[] sides = { left, join.getRightTable() };
        for (int i = 0; i < sides.length; i++) {
            expColumn column = new expColumn(new defColumnName(sides[i].getCorName(), name));
            defArea.addColumnExpression(column, defArea.getColExpVector().size());
            equality.addOperand(column);
        }
        join.addBooleanExpression(equality);
    }

    /**
     * Defines all column references
     *
     * @param cxt compile context
     */
    protected void defineAllColumns(compileContext cxt) throws dbexcpException {
    }

    /**
     * Expands asterisks into a list of columns
     * <pre>
     * e.g. select *, select T1.*
     *
     * </pre>
     * @param qb
     *           qexpQueryBlock object
     */
    protected void expandAsterisks(qexpQueryBlock qb) throws dbexcpException {

        defArea curDefArea = qb.getDefArea();
        defArea startingDefArea = curDefArea;

        collxnVector exprVector;
        collxnVector colExpVector;
        expBase exp;
        parseToken tabCorToken;
        refTable table;
        String colStr;
        int exprInd = 0,
            colExpInd = 0;

        exprVector = qb.getExpressionVector();
        colExpVector = curDefArea.getColExpVector();
        // exprInd advances only past non-pseudo expressions. When a '*' is removed, its columns
        // are inserted at the same position, and exprInd moves past them as they are added. The
        // loop then carries on after the expanded columns.
        while (exprInd < exprVector.size()) {
            exp = (expBase) exprVector.elementAt(exprInd);
            if ((exp instanceof expPseudoColumn)) {

                // all the pseudo columns will be either '*' or 'tableName.*'
                // find the first pseudo column to be removed from the column
                // expression vector

                for (int colExpVectorSize = colExpVector.size(); colExpInd < colExpVectorSize; colExpInd++) {
                    if ((expBase) colExpVector.elementAt(colExpInd) instanceof expPseudoColumn) {
                        break;
                    }
                }

                curDefArea.getColExpVector().removeElementAt(colExpInd);
                qb.removeExpressionAt(exprInd);
                qb.removeExpressionString(exprInd);

                tabCorToken = ((expColumn) exp).getTableName();
                boolean found = false;

                // check currentDefArea and each parentDefArea
                while ((curDefArea != null) && (!found)) {
                    collxnIEnumerator tabEnum = curDefArea.getTableRefVector().elements();

                    // An unqualified '*' (null table name) keeps iterating over every table in the
                    // area and adds each table's columns in FROM order. A qualified 'T.*' stops
                    // after the first table whose correlation name matches.
                    while (tabEnum.hasMoreElements() &&
                        ((!found) || (tabCorToken == null))) {
                        table = (refTable) tabEnum.nextElement();
                        parseToken corToken = table.getCorName();

                        if ((tabCorToken != null) &&
                            (!tabCorToken.equals(corToken))) {
                            continue;
                        }
                        // get all the columns from this table in order
                        collxnIEnumerator colEnum = (table.getTableDef()).getColDef();
                        while (colEnum.hasMoreElements()) {

                            parseToken colToken = ((defColumn) colEnum.nextElement()).getColumnName().getColumnName();
                            colStr = colToken.getStringValue();
                            expColumn expCol = new expColumn(new defColumnName(corToken, colToken));
                            // The expanded columns always go into the starting query block's def
                            // area, even when the matching table was found in a parent area.
                            startingDefArea.addColumnExpression(expCol, colExpInd++);

                            qb.addExpression(expCol, exprInd);
                            qb.addExpressionString(colStr, exprInd);
                            qb.addCorrelationName(null, exprInd++);

                        } // end loop for column references

                        found = true;
                    } // end search for given tableToken

                    // A qualified '*' that no area, up to the outermost parent, can resolve raises
                    // 15006 with that table name.
                    if (!found) {
                        curDefArea = curDefArea.getParentDefArea();
                        if (curDefArea == null) {
                            error(15006, ((expPseudoColumn) exp).getTableName());
                        }
                    }
                } // end search for column references

                // The starting area is restored so the next '*' searches from the current query
                // block again.
                curDefArea = startingDefArea;
            } else {
                exprInd++;
            }
        } // end loop for expressions
    } // expandAsterisks

    /**
     * Definse the columns for each and every column expression
     *
     * @param cxt compile context
     */
    protected void defineColumns(compileContext cxt) throws dbexcpException {
        collxnIEnumerator enumer = defArea.getColExpVector().elements();
        while (enumer.hasMoreElements()) {
            expColumn col = (expColumn) enumer.nextElement();

            parseToken token = col.getTableName();

            // unqualified column reference
            if (token == null) {
                resolveColumn(col, defArea);

            } else {

                //qualified column reference
                resolveQualifiedColumn(col, token, defArea);
            }

        } // end loop for columns expression

    } // defineColumns

    /**
     * Definse SQLRoutine references
     *
     * @param cxt compile context
     */
    protected void defineSQLRoutines(compileContext cxt) throws dbexcpException {
    }

    /**
     * Definse SQLRoutine references
     *
     * @param expr expression
     */
    protected void defineSQLRoutine(expInterface expr) throws dbexcpException {
        if (expr instanceof expRoutine) {

            expRoutine expr_exec = (expRoutine) expr;
            defRoutineDefiner routineDefiner = new defRoutineDefiner();

            defRoutine dfn;
            if ((dfn = routineDefiner.defineRoutine(expr_exec.getSignature())) == null) {
                Object args[] = { expr_exec.getSignature().getRoutineName(), getPath() };
                throw new dbexcpException(15025, args);

            }
            expr_exec.setRefRoutine(dfn);
            expr_exec.setMarkerTypes(dfn.getParameters());
            getSessionManager();
            session currentSession = sessionManager.getCurrentSession();

            int userId = currentSession.getUserId();

            int roleId = currentSession.getCurrentRoleId();

            // DBAs, and owners of the routine's schema, need no EXECUTE privilege. For anyone
            // else, a missing privilege throws, and a missing grant option clears hasGrantOption.
            if (syscatStatic.checkForDBA(userId, roleId)) {
                return;
            }

            // set up for case of checking privileges of the creator of the view
            // - allows for privileges of both the owner and any roles that they
            // may have been using at the time of the view creation to be validated.
            // but later when the view created is used and checked for privileges then
            // the current privileges of the user and the current role are checked.
            if (creatingViewSchemaName != null) {

                // changing the creator user id will not affect any checks on the owner's currents schemas
                if (userId == syscatStatic.getSchema(creatingViewSchemaName).getOwnerId()) {

                    roleId = -1;

                    //changing the roleid will have a minor but acceptable affect
                    // some object will be granted to the role which the user ended with
                    // which would not have been so had the user selected the appropriate
                    // ancestor in its path
                    // e.g. if the current path = gr, ge and the current role = ge, then the
                    // first schemaCheckIfSchemaOwner test above would have failed between the
                    // first time the view was created and when it was recreated and the grant object owner
                    // would have been changed. But leaving the "wrong role" as the current role is acceptable
                    // later on.
                } else {
                    userId = -1;
                }

            }

            String schemaName = dfn.getRoutineSchemaName().getStringValue();

            if (syscatStatic.checkIfSchemaOwner(schemaName, userId, roleId, false)) {
                return;
            }

            syscatStatic.checkForRoutinePriv(syscatStatic.getSchemaId(schemaName),
                dfn.getRoutineId(), "E", userId, roleId, false, true);
            if (hasGrantOption && (!syscatStatic.checkForRoutinePriv(syscatStatic.getSchemaId(schemaName),
                dfn.getRoutineId(), "E", userId, roleId, true, false))) {
                hasGrantOption = false;
            }

        }
    } // defineSQLRoutine

    /**
     * Set up table access - ie. export tables when tables that are defined
     *to be exported
     **/
    protected void setUpTableAccess() throws dbexcpException {
        collxnIEnumerator tabEnum = defArea.getTableRefVector().elements();
        while (tabEnum.hasMoreElements()) {
            refTable table = (refTable) tabEnum.nextElement();

            // Temporary tables are skipped because they need no table access setup.
            if (!(table.isTempTable())) {
                table.setUpTableAccess();
            }
        }
    }

    /**
     * Gets the sql path
     *
     * @return the current sql path
     */
    protected String getPath() throws dbexcpException {

        getSessionManager();
        collxnIEnumerator tEnum = (sessionManager.getCurrentSession().getCurrentPath()).elements();
        String ss = new String();
        while (tEnum.hasMoreElements()) {
            // Every path entry is followed by "; ". An empty path gives an empty string. Used only
            // in the 15025 error text.
            ss += ((String) tEnum.nextElement()) + "; ";
        }
        return ss;
    } // getPath

    /**
     * Gets the session manager instance
     *
     * @return session manager object
     */
    protected sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

    protected void processView(compileContext compileContext, refTable tabRef, defTable dtable) throws dbexcpException {
        // a derived table has no view text: its query was defined with it
        if (dtable.getDefView() == null) {
            return;
        }
        composer(compileContext).processView(tabRef, dtable, dtable.getDefView(), true, null, null);
    }

    // The view composer of the definer, made on first use.
    private viewComposer composer(compileContext compileContext) {
        if (getViewComposer() == null) {
            setViewComposer(new viewComposer(compileContext));
        }
        return getViewComposer();
    }

    /**
     * Creates dependency information for Temp table's Synonym name e.g. sessionTmp.tab
     * @throws dbexcpException
     *
     */
    protected void generateTempViewDefinition(defTable dtable) throws dbexcpException {
    }

    /**
     * Resolves column references and cache the results
     *
     * @param col column reference
     * @param defArea the deifinion area to be inspected
     *
     * @return the column definition
     */
    private defColumn resolveColumn(expColumn col, defArea defArea) throws dbexcpException {
        defColumn dcol = null;
        defColumn tempDcol;
        refTable table;

        collxnIEnumerator tabEnum = defArea.getTableRefVector().elements();
        while (tabEnum.hasMoreElements()) {
            table = (refTable) tabEnum.nextElement();

            // for each table, returns null or the defColumn for the given column.
            tempDcol = getColumnDef(col, table);
            // A column name found in more than one table of the same area is ambiguous and raises
            // 15003. The outer area is consulted only when no table here has the column.
            if (tempDcol != null) {

                // a column of USING or NATURAL JOIN is the one of the first table joined
                if (dcol != null && isJoinColumn(col, table)) {
                    continue;
                }
                // duplicate column found
                if (dcol != null) {
                    errorOnColumn(15003, col);
                }
                dcol = tempDcol;
                // defined expBase, Table object and defColumn object and the column

                col.setDefAndTabRef(dcol, table);
            }

        } // end loop through each table

        // column not found
        if (dcol == null) {
            defArea parentDefArea = defArea.getParentDefArea();
            if (parentDefArea != null) {
                dcol = resolveColumn(col, parentDefArea);
            }

            if (dcol != null) {
                col.setCorrelatedRefFlag(true);
                correlatedFlag = true;

                refColumn rcol = col.getColumnRef();

                // accouting for inner refs from parent sub queries
                refTable rtable = rcol.getTableRef();
                rtable.getRow().addField(rcol.getColumnId());

            } else if (!col.getOrderByColumnExprFlag()) {
                errorOnColumn(15004, col);
            }
        } // column reference from an outer query

        return dcol;

    } // resolveColumn

    /**
     * Resolves qualified column reference (T1.C1)
     *
     * @param col column reference
     * @param defArea the definition area to be inspected
     *
     * @return the table reference
     */
    private refTable
     resolveQualifiedColumn(expColumn col, parseToken tabCor, defArea defArea) throws dbexcpException {
        defColumn dcol = null;
        refTable st = null;
        int aliasType = -1;

        // Trigger aliases (new/old row or table) take precedence over table correlation names.
        // They resolve to the trigger's reference table, and the reference is always marked as
        // correlated.
        aliasType = defArea.searchTriggerAlias(tabCor.getStringValue(), true);
        if (aliasType != -1) {
            // get trigger reference table of req'd alias.
            st = defArea.getTriggerRefTable(aliasType);

            // set flag if col is defined in singular reference table value (? check).
            col.setUpdateValueFlag(defArea.isNewAlias(aliasType));

            col.setCorrelatedRefFlag(true);
        } else {
            st = defArea.getTabRef(tabCor);
        }

        // A matched correlation name whose table lacks the column is an error right away. The
        // parent areas are searched only when the qualifier itself is unknown here.
        if (st != null) {
            dcol = getColumnDef(col, st);
            if (dcol == null) {
                errorOnColumn(15004, col);
            } else { // match.
                col.setDefAndTabRef(dcol, st);
            }
        } else {

            defArea parentDefArea = defArea.getParentDefArea();
            if (parentDefArea != null) {
                st = resolveQualifiedColumn(col, tabCor, parentDefArea);
            }

            // column not found
            if (st == null) {
                errorOnColumn(15004, col);
            } else { // match.

                col.setCorrelatedRefFlag(true);

                correlatedFlag = true;

                refColumn rcol = col.getColumnRef();

                // accouting for inner refs from parent sub queries
                tableRow trow = st.getRow();
                // Unlike the unqualified path, the outer table's row may be absent here, so the
                // field is added only when a row exists.
                if (trow != null) {
                    trow.addField(rcol.getColumnId());
                }

            }
        } // column reference from an outer query

        return st;
    } // resolveQualifiedColumn

    /**
     * Error on column name
     *
     *@param ecode error code
     *@param col   column reference
     */
    private void errorOnColumn(int ecode, expColumn col) throws dbexcpException {
        error(ecode, col.getColumnName());
    }

} // class defBase
