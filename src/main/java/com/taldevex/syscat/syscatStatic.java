package com.taldevex.syscat;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;

// Static lookups and privilege checks over the system catalogs.
public class syscatStatic
{
    public static syscatSchemata getSchema(String schemaName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatSchemata getSchema(int schemaId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getSchemaId(String schemaName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getSchemaName(int schemaId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void putNullByteInSysCol(syscatColumns column, boolean isNullable)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean isSysColNullable(syscatColumns column) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getSystemTableNumKeyCols(int catalogId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkForDBA(int userId, int roleId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkForTablePriv(int schemaId, int tableId, String privilege, int userId,
                                            int roleId, boolean grantOption, boolean throwIfMissing)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkForColumnPriv(int schemaId, int tableId, int columnId,
                                             String privilege, int userId, int roleId,
                                             boolean grantOption, boolean throwIfMissing)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkForRoutinePriv(int schemaId, int routineId, String privilege,
                                              int userId, int roleId, boolean grantOption,
                                              boolean throwIfMissing)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkForRolePriv(int userId, int granteeRoleId, int roleId,
                                           boolean grantOption, boolean throwIfMissing)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void checkForCreateOrDropPriv(String schemaName, String objectName,
                                                boolean throwIfMissing)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkIfSchemaOwner(String schemaName, int userId, int roleId,
                                             boolean throwIfNotOwner)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkIfSchemaOwner(int ownerId, int userId, int roleId,
                                             boolean throwIfNotOwner)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static void validateUserPassword(String userName, String password) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getHashedPassword(String password) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatUsers getUser(String userName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getUserId(String userName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getUserName(int userId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatRoles getRole(String roleName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getRoleId(String roleName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getRoleName(int roleId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getAuthId(String authName, dtBoolean isRole) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean isAuthIdDBA(int authId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatDatabases getDatabase(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatTables getTable(String schemaName, String tableName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatTables getTable(int schemaId, String tableName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getTableId(String schemaName, String tableName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getTableName(int schemaId, int tableId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTables(int schemaId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTempTables() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatViews getView(int schemaId, int viewId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatColumns getColumn(int tableId, String columnName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getColumnId(int tableId, String columnName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getColumnName(int tableId, int columnId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnVector getColumns(int tableId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnVector getColumnsByPos(int tableId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean isColInPrimaryKey(int tableId, int columnId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatIndexes getIndex(int tableId, String indexName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getIndexIds(int tableId, int columnId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatTableConstraints getTableConstraint(int schemaId, int tableId,
                                                            String constraintName)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatTableConstraints getTableConstraint(int schemaId, int tableId,
                                                            int constraintId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnVector getTableConstraints(int schemaId, int tableId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTablePKeysConstraints(int schemaId, int tableId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getConstraintColumnDependencies(int schemaId, int tableId,
                                                                    int columnId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static boolean checkReferentialContraints(int schemaId, int tableId, int columnId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatRoutines getRoutine(int schemaId, String routineName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatRoutines getSpecificRoutine(int schemaId, String specificName)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static String getRoutineName(int schemaId, int routineId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getRoutines(int schemaId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getParameterCount(int schemaId, int routineId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getParametersAll(int schemaId, int routineId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnVector getParametersOnly(int schemaId, int routineId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getParametersReturns(int schemaId, int routineId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getParametersCasts(int schemaId, int routineId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static syscatTriggers getTrigger(int schemaId, String triggerName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTriggers(int schemaId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTableTriggers(int tableId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTableTriggersConstraints(int tableId, String granularity,
                                                                String time,
                                                                commandInterface command)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTriggersByRoutineId(int routineId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnVector getTriggerColumns(int tableId, int triggerId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTriggerBodyStatements(int triggerId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static collxnIEnumerator getTableColumnTriggerDepends(int tableId, int columnId)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
