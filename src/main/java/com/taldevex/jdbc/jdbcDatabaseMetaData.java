package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dt.dtConstants;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxCol;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatPrivileges;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatTables;
import com.taldevex.util.utilSQL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

// Database metadata of one connection; also holds the driver's shared "method not supported" answer.
public class jdbcDatabaseMetaData implements DatabaseMetaData
{
    private jdbcConnection connection;

    public jdbcDatabaseMetaData(jdbcConnection connection)
    {
        this.connection = connection;
    }

    /**
     * After close, every call that reaches the connection throws NullPointerException: getURL,
     * getUserName, isReadOnly, getSchemas, getResultSetHoldability and every catalog lookup. The
     * fixed answers still work, and getConnection returns null.
     */
    void close()
    {
        // the metadata is of no use once its connection is closed
        connection = null;
    }

    /**
     * Throws the method-not-supported error (86009) naming the method.
     */
    public static void unsupportedMethod(String methodName)
        throws SQLException
    {
        // Always throws. Callers that must return a value put an unreachable return after the
        // call.
        throw new dbexcpException(dbexcpConstants.dbexcpMethodNotSupported, methodName).getSQLException();
    }

    public static void notSupported(String methodName)
        throws SQLException
    {
        // Gives the same error and message as unsupportedMethod.
        unsupportedMethod(methodName);
    }

    public boolean allProceduresAreCallable()
        throws SQLException
    {
        return false;
    }

    public boolean allTablesAreSelectable()
        throws SQLException
    {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("autoCommitFailureClosesAllResultSets");
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit()
        throws SQLException
    {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions()
        throws SQLException
    {
        return false;
    }

    public boolean deletesAreDetected(int type)
        throws SQLException
    {
        // rows deleted or updated through a result set stay in it, flagged
        return supportsResultSetType(type);
    }

    public boolean doesMaxRowSizeIncludeBlobs()
        throws SQLException
    {
        return false;
    }

    public boolean generatedKeyAlwaysReturned()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("generatedKeyAlwaysReturned");
        return false;
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
        throws SQLException
    {
        // the engine has no user-defined types
        return result("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:4 ATTR_TYPE_NAME ATTR_SIZE:4 "
            + "DECIMAL_DIGITS:4 NUM_PREC_RADIX:4 NULLABLE:4 REMARKS ATTR_DEF SQL_DATA_TYPE:4 "
            + "SQL_DATETIME_SUB:4 CHAR_OCTET_LENGTH:4 ORDINAL_POSITION:4 IS_NULLABLE SCOPE_CATALOG "
            + "SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:5");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        // the primary key columns identify a row for as long as it exists
        jdbcTmpResultSet rs = result("SCOPE:5 COLUMN_NAME DATA_TYPE:4 TYPE_NAME COLUMN_SIZE:4 "
            + "BUFFER_LENGTH:4 DECIMAL_DIGITS:5 PSEUDO_COLUMN:5");
        try
        {
            // Schema and table are exact names here: a null schema means any schema, and a null
            // table matches nothing.
            collxnVector rows = indexColumns(schema, table);
            for (int i = 0; i < rows.size(); i++)
            {
                Object[] key = (Object[]) rows.elementAt(i);
                // Only index type 1, the primary key, is reported. scope and nullable do not
                // narrow the answer, and a table without a primary key gives no rows.
                if (((syscatIndexes) key[1]).getIndexType() == 1)
                {
                    syscatColumns c = syscatStatic.getColumn(((syscatIndexes) key[1]).getTableId(),
                        (String) key[3]);
                    // COLUMN_SIZE is the catalog column length, and BUFFER_LENGTH is not given.
                    rs.appendRow(new Object[] {new Short((short) bestRowSession), key[3],
                        new Integer(jdbcResultSetMetaData.toJDBCType(c.getColumnType())),
                        utilSQL.getTypeName(c.getColumnType()), new Integer(c.getColumnLength()),
                        null, new Short((short) c.getColumnScale()),
                        new Short((short) bestRowNotPseudo)});
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return rs;
    }

    public String getCatalogSeparator()
        throws SQLException
    {
        return "";
    }

    public String getCatalogTerm()
        throws SQLException
    {
        return "";
    }

    public ResultSet getCatalogs()
        throws SQLException
    {
        // the engine has no catalogs
        return result("TABLE_CAT");
    }

    public ResultSet getClientInfoProperties()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getClientInfoProperties");
        return null;
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
        throws SQLException
    {
        // the privileges granted on a table hold for each of its columns
        jdbcTmpResultSet rs = result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE "
            + "PRIVILEGE IS_GRANTABLE");
        try
        {
            // Schema and table are exact names; only the column is a pattern. Each table privilege
            // is repeated once for every matching column.
            collxnVector rows = tables(schema, table, false);
            for (int i = 0; i < rows.size(); i++)
            {
                Object[] t = (Object[]) rows.elementAt(i);
                collxnIEnumerator columns = syscatStatic.getColumns(((syscatTables) t[1])
                    .getTableId()).elements();
                while (columns.hasMoreElements())
                {
                    String column = ((syscatColumns) columns.nextElement()).getColumnName();
                    if (matches(columnNamePattern, column))
                    {
                        addPrivileges(rs, t, column);
                    }
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return rs;
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:4 "
            + "TYPE_NAME COLUMN_SIZE:4 BUFFER_LENGTH:4 DECIMAL_DIGITS:4 NUM_PREC_RADIX:4 NULLABLE:4 "
            + "REMARKS COLUMN_DEF SQL_DATA_TYPE:4 SQL_DATETIME_SUB:4 CHAR_OCTET_LENGTH:4 "
            + "ORDINAL_POSITION:4 IS_NULLABLE SCOPE_CATLOG SCOPE_SCHEMA SCOPE_TABLE "
            + "SOURCE_DATA_TYPE:5");
        try
        {
            collxnVector rows = tables(schemaPattern, tableNamePattern, true);
            for (int i = 0; i < rows.size(); i++)
            {
                Object[] table = (Object[]) rows.elementAt(i);
                syscatTables t = (syscatTables) table[1];
                collxnIEnumerator columns = syscatStatic.getColumnsByPos(t.getTableId()).elements();
                // position counts every column, matched or not, so ORDINAL_POSITION stays the
                // column's real place when the pattern skips some. With columns A, B, C and
                // pattern "C", C is reported at 3.
                for (int position = 1; columns.hasMoreElements(); position++)
                {
                    syscatColumns c = (syscatColumns) columns.nextElement();
                    if (!matches(columnNamePattern, c.getColumnName()))
                    {
                        continue;
                    }
                    int type = c.getColumnType();
                    boolean nullable = syscatStatic.isSysColNullable(c);
                    // TABLE_CAT is always null, as there are no catalogs. CHAR_OCTET_LENGTH
                    // repeats the column length, and NUM_PREC_RADIX is 10 for numeric types and 0
                    // otherwise.
                    rs.appendRow(new Object[] {null, table[0], t.getTableName(), c.getColumnName(),
                        new Integer(jdbcResultSetMetaData.toJDBCType(type)), utilSQL.getTypeName(type),
                        new Integer(c.getColumnLength()), null, new Integer(c.getColumnScale()),
                        new Integer(utilSQL.isTypeNumeric(type) ? 10 : 0),
                        new Integer(nullable ? columnNullable : columnNoNulls), null,
                        c.getDefValue(), null, null, new Integer(c.getColumnLength()),
                        new Integer(position), nullable ? "YES" : "NO", null, null, null, null});
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return rs;
    }

    public Connection getConnection()
        throws SQLException
    {
        return connection;
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
        throws SQLException
    {
        // Both tables are exact names, and a null schema means any schema.
        return foreignKeys(tables(parentSchema, parentTable, false),
            tables(foreignSchema, foreignTable, false));
    }

    public int getDatabaseMajorVersion()
        throws SQLException
    {
        return 5;
    }

    public int getDatabaseMinorVersion()
        throws SQLException
    {
        return 4;
    }

    // the name this project gives the engine
    public String getDatabaseProductName()
        throws SQLException
    {
        return "taldevex database";
    }

    public String getDatabaseProductVersion()
        throws SQLException
    {
        // Built from the two numbers, so 5 and 4 give "5.4".
        return getDatabaseMajorVersion() + "." + getDatabaseMinorVersion();
    }

    public int getDefaultTransactionIsolation()
        throws SQLException
    {
        // Read from the process setting transaction.isolationlevel at each call, not fixed per
        // connection.
        return dbgaMain.convertTransactionIsolationLevelToInt(
            cacheManager.getProcessIniProps().getStrValue("transaction.isolationlevel"));
    }

    public int getDriverMajorVersion()
    {
        // the runtime is version 5.4
        return 5;
    }

    public int getDriverMinorVersion()
    {
        return 4;
    }

    public String getDriverName()
        throws SQLException
    {
        return "taldevex JDBC driver";
    }

    public String getDriverVersion()
        throws SQLException
    {
        return getDriverMajorVersion() + "." + getDriverMinorVersion();
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        // Every table may be a child, since null patterns match all schemas and names.
        return foreignKeys(tables(schema, table, false), tables(null, null, true));
    }

    public String getExtraNameCharacters()
        throws SQLException
    {
        return "";
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getFunctionColumns");
        return null;
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getFunctions");
        return null;
    }

    public String getIdentifierQuoteString()
        throws SQLException
    {
        return "\"";
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        // Every table may be a parent, since null patterns match all schemas and names.
        return foreignKeys(tables(null, null, true), tables(schema, table, false));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:16 INDEX_QUALIFIER "
            + "INDEX_NAME TYPE:5 ORDINAL_POSITION:5 COLUMN_NAME ASC_OR_DESC CARDINALITY:4 PAGES:4 "
            + "FILTER_CONDITION");
        // Schema and table are exact names. No catch is needed here, since indexColumns already
        // turns catalog errors into SQLException.
        Object[] rows = indexColumns(schema, table).toArray();
        // in the JDBC order: unique first, then by index name (TYPE is the same for all); the
        // sort is stable, so the columns of an index stay in key order
        Arrays.sort(rows, new java.util.Comparator()
        {
            public int compare(Object a, Object b)
            {
                syscatIndexes x = (syscatIndexes) ((Object[]) a)[1];
                syscatIndexes y = (syscatIndexes) ((Object[]) b)[1];
                // false sorts before true, so indexes of type 1 or 2 (unique) come before the
                // others.
                int unique = Boolean.compare(x.getIndexType() > 2, y.getIndexType() > 2);
                return unique != 0 ? unique : x.getIndexName().compareTo(y.getIndexName());
            }
        });
        for (int i = 0; i < rows.length; i++)
        {
            Object[] key = (Object[]) rows[i];
            syscatIndexes index = (syscatIndexes) key[1];
            // primary key (1) and unique (2) indexes are unique
            boolean nonUnique = index.getIndexType() > 2;
            // With unique set, only unique indexes are listed. approximate is not used, and
            // CARDINALITY and PAGES stay null.
            if (!unique || !nonUnique)
            {
                // key[4] is the 1-based position in the key, and key[5] is "A" or "D".
                rs.appendRow(new Object[] {null, key[0], key[2], Boolean.valueOf(nonUnique),
                    null, index.getIndexName(), new Short(tableIndexOther), key[4], key[3],
                    key[5], null, null, null});
            }
        }
        return rs;
    }

    public int getJDBCMajorVersion()
        throws SQLException
    {
        // the driver implements JDBC 3.0
        return 3;
    }

    public int getJDBCMinorVersion()
        throws SQLException
    {
        return 0;
    }

    public int getMaxBinaryLiteralLength()
        throws SQLException
    {
        // the engine fixes no such limit (0)
        return 0;
    }

    public int getMaxCatalogNameLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxCharLiteralLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxColumnNameLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxColumnsInGroupBy()
        throws SQLException
    {
        return 0;
    }

    public int getMaxColumnsInIndex()
        throws SQLException
    {
        return 0;
    }

    public int getMaxColumnsInOrderBy()
        throws SQLException
    {
        return 0;
    }

    public int getMaxColumnsInSelect()
        throws SQLException
    {
        return 0;
    }

    public int getMaxColumnsInTable()
        throws SQLException
    {
        return 0;
    }

    public int getMaxConnections()
        throws SQLException
    {
        return 0;
    }

    public int getMaxCursorNameLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxIndexLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxProcedureNameLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxRowSize()
        throws SQLException
    {
        return 0;
    }

    public int getMaxSchemaNameLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxStatementLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxStatements()
        throws SQLException
    {
        return 0;
    }

    public int getMaxTableNameLength()
        throws SQLException
    {
        return 0;
    }

    public int getMaxTablesInSelect()
        throws SQLException
    {
        return 0;
    }

    public int getMaxUserNameLength()
        throws SQLException
    {
        return 0;
    }

    public String getNumericFunctions()
        throws SQLException
    {
        return "ABS,MOD,SQRT";
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:5 PK_NAME");
        // Columns come in key order, so KEY_SEQ is each column's place in the primary key, counted
        // from 1.
        collxnVector rows = indexColumns(schema, table);
        for (int i = 0; i < rows.size(); i++)
        {
            Object[] key = (Object[]) rows.elementAt(i);
            if (((syscatIndexes) key[1]).getIndexType() == 1)
            {
                rs.appendRow(new Object[] {null, key[0], key[2], key[3], key[4],
                    ((syscatIndexes) key[1]).getIndexName()});
            }
        }
        return rs;
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME "
            + "COLUMN_TYPE:5 DATA_TYPE:4 TYPE_NAME PRECISION:4 LENGTH:4 SCALE:5 RADIX:5 NULLABLE:5 "
            + "REMARKS");
        try
        {
            collxnVector rows = routines(schemaPattern, procedureNamePattern);
            for (int i = 0; i < rows.size(); i++)
            {
                Object[] routine = (Object[]) rows.elementAt(i);
                syscatRoutines r = (syscatRoutines) routine[1];
                collxnIEnumerator parameters = syscatStatic.getParametersAll(r.getSchemaId(),
                    r.getRoutineId());
                while (parameters.hasMoreElements())
                {
                    syscatParameters p = (syscatParameters) parameters.nextElement();
                    // parameters (232) by mode IN (96), INOUT (235), OUT (236); the result (234)
                    int kind = p.getParameterType() == 234 ? procedureColumnReturn
                        : p.getParameterType() != 232 ? procedureColumnUnknown
                        : p.getParameterMode() == 235 ? procedureColumnInOut
                        : p.getParameterMode() == 236 ? procedureColumnOut : procedureColumnIn;
                    // A parameter with a null name is left out whenever a column pattern is given.
                    if (!matches(columnNamePattern, p.getParameterName()))
                    {
                        continue;
                    }
                    int type = p.getParameterCode();
                    // PRECISION and LENGTH both carry the parameter length, and every parameter is
                    // reported as nullable.
                    rs.appendRow(new Object[] {null, routine[0], r.getRoutineName(),
                        p.getParameterName(), new Short((short) kind),
                        new Integer(jdbcResultSetMetaData.toJDBCType(type)),
                        utilSQL.getTypeName(type), new Integer(p.getParameterLength()),
                        new Integer(p.getParameterLength()), new Short((short) p.getParameterScale()),
                        new Short((short) (utilSQL.isTypeNumeric(type) ? 10 : 0)),
                        new Short((short) procedureNullable), null});
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return rs;
    }

    public String getProcedureTerm()
        throws SQLException
    {
        return "PROCEDURE";
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RES1 RES2 RES3 "
            + "REMARKS PROCEDURE_TYPE:5");
        // Schema and procedure names are patterns here.
        collxnVector rows = routines(schemaPattern, procedureNamePattern);
        for (int i = 0; i < rows.size(); i++)
        {
            Object[] routine = (Object[]) rows.elementAt(i);
            syscatRoutines r = (syscatRoutines) routine[1];
            // a function (86) returns a result, a procedure none
            rs.appendRow(new Object[] {null, routine[0], r.getRoutineName(), null, null, null, null,
                new Short((short) (r.getRoutineType() == 86 ? procedureReturnsResult
                    : procedureNoResult))});
        }
        return rs;
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getPseudoColumns");
        return null;
    }

    public int getResultSetHoldability()
        throws SQLException
    {
        // cursors are held over a commit as the connection is set
        try
        {
            // Follows the connection's current setting rather than a fixed value.
            return connection.getApiConnection().getCursorHoldAcrossCommit()
                ? ResultSet.HOLD_CURSORS_OVER_COMMIT : ResultSet.CLOSE_CURSORS_AT_COMMIT;
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public RowIdLifetime getRowIdLifetime()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowIdLifetime");
        return null;
    }

    public String getSQLKeywords()
        throws SQLException
    {
        // the keywords of the parser that SQL-92 does not have
        return "ABS,AFTER,ATOMIC,BEFORE,BIGINT,BINARY,BLOB,BOOLEAN,CALL,CLOB,CONTAINS,"
            + "CURRENT_DATABASE,CURRENT_LSN,CURRENT_PATH,CURRENT_SCHEMA,CURRENT_SESSION,DATA,"
            + "DETERMINISTIC,EACH,FORCE,FUNCTION,INDEX,INOUT,JAVA,LENGTH,LOCATE,MOD,MODIFIES,NAME,"
            + "NEW,NONREENTRANT,OLD,OUT,PAGESIZE,PARAMETER,READS,REENTRANT,REFERENCING,RELEASE,"
            + "RENAME,RETURN,RETURNS,ROUTINE,ROW,SAVEPOINT,SHUTDOWN,SIGNAL,SPECIFIC,SQRT,START,"
            + "STATEMENT,STYLE,SYSDATE,SYSTIME,SYSTIMESTAMP,TINYINT,TRIGGER,VARBINARY";
    }

    public int getSQLStateType()
        throws SQLException
    {
        return sqlStateSQL99;
    }

    public String getSchemaTerm()
        throws SQLException
    {
        return "SCHEMA";
    }

    public ResultSet getSchemas()
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_SCHEM TABLE_CATALOG");
        try
        {
            // The result is not used. The call matters only through the error it may raise, which
            // is passed on as SQLException before the catalog is read.
            connection.getApiConnection().isConnectionValid();
            collxnIEnumerator e = new syscatSchemata().selectRowArray(0).elements();
            while (e.hasMoreElements())
            {
                rs.appendRow(new Object[] {((syscatSchemata) e.nextElement()).getSchemaName(), null});
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return rs;
    }

    public ResultSet getSchemas(String catalog, String schemaPattern)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSchemas");
        return null;
    }

    public String getSearchStringEscape()
        throws SQLException
    {
        return "\\";
    }

    public String getStringFunctions()
        throws SQLException
    {
        return "CHAR_LENGTH,CONCAT,LENGTH,LOCATE,LOWER,OCTET_LENGTH,POSITION,SUBSTRING,TRIM,UPPER";
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        // the engine has no table hierarchies
        return result("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        // the engine has no user-defined types
        return result("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM "
            + "SUPERTYPE_NAME");
    }

    public String getSystemFunctions()
        throws SQLException
    {
        return "CURRENT_DATABASE,CURRENT_PATH,CURRENT_SCHEMA,CURRENT_SESSION,CURRENT_USER";
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE "
            + "IS_GRANTABLE");
        collxnVector rows = tables(schemaPattern, tableNamePattern, true);
        for (int i = 0; i < rows.size(); i++)
        {
            Object[] table = (Object[]) rows.elementAt(i);
            addPrivileges(rs, table, null);
        }
        return rs;
    }

    public ResultSet getTableTypes()
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_TYPE");
        for (int i = 0; i < TABLE_TYPES.length; i++)
        {
            rs.appendRow(new Object[] {TABLE_TYPES[i]});
        }
        return rs;
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT "
            + "TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION");
        collxnVector rows = tables(schemaPattern, tableNamePattern, true);
        for (int i = 0; i < rows.size(); i++)
        {
            Object[] table = (Object[]) rows.elementAt(i);
            String type = tableType((syscatTables) table[1]);
            // Types are compared as exact strings from getTableTypes. A null array keeps every
            // table, and an empty array keeps none.
            if (types == null || Arrays.asList(types).contains(type))
            {
                rs.appendRow(new Object[] {null, table[0], ((syscatTables) table[1]).getTableName(),
                    type, null, null, null, null, null, null});
            }
        }
        return rs;
    }

    public String getTimeDateFunctions()
        throws SQLException
    {
        return "CURRENT_DATE,CURRENT_TIME,CURRENT_TIMESTAMP,EXTRACT";
    }

    public ResultSet getTypeInfo()
        throws SQLException
    {
        jdbcTmpResultSet rs = result("TYPE_NAME DATA_TYPE:4 PRECISION:4 LITERAL_PREFIX LITERAL_SUFFIX "
            + "CREATE_PARAMS NULLABLE:5 CASE_SENSITIVE:16 SEARCHABLE:5 UNSIGNED_ATTRIBUTE:16 "
            + "FIXED_PREC_SCALE:16 AUTO_INCREMENT:16 LOCAL_TYPE_NAME MINIMUM_SCALE:5 MAXIMUM_SCALE:5 "
            + "SQL_DATA_TYPE:4 SQL_DATETIME_SUB:4 NUM_PREC_RADIX:4");
        int[] types = utilSQL.getTypeCodes();
        for (int i = 0; i < types.length; i++)
        {
            int type = types[i];
            boolean decimal = (type == 2 || type == 3);
            boolean text = (type == 1 || type == 12 || type == 124 || type == 40);
            // Type 40 counts both as text and as a LOB: its literals are quoted, but it is not
            // searchable and takes no length parameter.
            boolean lob = (type == 30 || type == 40);
            // For a display size of 0, PRECISION is null and CREATE_PARAMS is "length" unless the
            // type is a LOB. Decimal types report the maximum precision instead.
            int size = utilSQL.columnDisplaySize(type, 0, null);
            // UNSIGNED_ATTRIBUTE is true for every non-numeric type, and only decimal types have a
            // MAXIMUM_SCALE above 0.
            rs.appendRow(new Object[] {utilSQL.getTypeName(type),
                new Integer(jdbcResultSetMetaData.toJDBCType(type)),
                decimal ? new Integer(dtConstants.MAX_PRECISION) : size > 0 ? new Integer(size) : null,
                text ? "'" : null, text ? "'" : null,
                decimal ? "precision,scale" : (size == 0 && !lob) ? "length" : null,
                new Short((short) typeNullable), Boolean.valueOf(text),
                new Short((short) (lob ? typePredNone : typeSearchable)),
                Boolean.valueOf(!utilSQL.isTypeNumeric(type)), Boolean.FALSE, Boolean.FALSE, null,
                new Short((short) 0), new Short((short) (decimal ? dtConstants.MAX_PRECISION : 0)),
                null, null, new Integer(utilSQL.isTypeNumeric(type) ? 10 : 0)});
        }
        return rs;
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException
    {
        // the engine has no user-defined types
        return result("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:4 REMARKS BASE_TYPE:5");
    }

    public String getURL()
        throws SQLException
    {
        return connection.getURL();
    }

    public String getUserName()
        throws SQLException
    {
        return connection.getUser();
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table)
        throws SQLException
    {
        // the engine has no columns that change by themselves when a row changes
        return result("SCOPE:5 COLUMN_NAME DATA_TYPE:4 TYPE_NAME COLUMN_SIZE:4 BUFFER_LENGTH:4 "
            + "DECIMAL_DIGITS:5 PSEUDO_COLUMN:5");
    }

    public boolean insertsAreDetected(int type)
        throws SQLException
    {
        return false;
    }

    public boolean isCatalogAtStart()
        throws SQLException
    {
        return false;
    }

    public boolean isReadOnly()
        throws SQLException
    {
        return connection.isReadOnly();
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("isWrapperFor");
        return false;
    }

    public boolean locatorsUpdateCopy()
        throws SQLException
    {
        // a LOB read is a copy of the stored value
        return true;
    }

    public boolean nullPlusNonNullIsNull()
        throws SQLException
    {
        return true;
    }

    public boolean nullsAreSortedAtEnd()
        throws SQLException
    {
        return false;
    }

    public boolean nullsAreSortedAtStart()
        throws SQLException
    {
        return false;
    }

    public boolean nullsAreSortedHigh()
        throws SQLException
    {
        return false;
    }

    public boolean nullsAreSortedLow()
        throws SQLException
    {
        // a null sorts before every value
        return true;
    }

    public boolean othersDeletesAreVisible(int type)
        throws SQLException
    {
        return false;
    }

    public boolean othersInsertsAreVisible(int type)
        throws SQLException
    {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type)
        throws SQLException
    {
        return false;
    }

    public boolean ownDeletesAreVisible(int type)
        throws SQLException
    {
        return supportsResultSetType(type);
    }

    public boolean ownInsertsAreVisible(int type)
        throws SQLException
    {
        return false;
    }

    public boolean ownUpdatesAreVisible(int type)
        throws SQLException
    {
        return supportsResultSetType(type);
    }

    public boolean storesLowerCaseIdentifiers()
        throws SQLException
    {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers()
        throws SQLException
    {
        return false;
    }

    public boolean storesMixedCaseIdentifiers()
        throws SQLException
    {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers()
        throws SQLException
    {
        return true;
    }

    public boolean storesUpperCaseIdentifiers()
        throws SQLException
    {
        // names not quoted are kept in upper case
        return true;
    }

    public boolean storesUpperCaseQuotedIdentifiers()
        throws SQLException
    {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL()
        throws SQLException
    {
        return true;
    }

    public boolean supportsANSI92FullSQL()
        throws SQLException
    {
        return false;
    }

    public boolean supportsANSI92IntermediateSQL()
        throws SQLException
    {
        return false;
    }

    public boolean supportsAlterTableWithAddColumn()
        throws SQLException
    {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn()
        throws SQLException
    {
        return true;
    }

    public boolean supportsBatchUpdates()
        throws SQLException
    {
        return true;
    }

    public boolean supportsCatalogsInDataManipulation()
        throws SQLException
    {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions()
        throws SQLException
    {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
        throws SQLException
    {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls()
        throws SQLException
    {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions()
        throws SQLException
    {
        return false;
    }

    public boolean supportsColumnAliasing()
        throws SQLException
    {
        return true;
    }

    public boolean supportsConvert()
        throws SQLException
    {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType)
        throws SQLException
    {
        return false;
    }

    public boolean supportsCoreSQLGrammar()
        throws SQLException
    {
        return false;
    }

    public boolean supportsCorrelatedSubqueries()
        throws SQLException
    {
        return true;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
        throws SQLException
    {
        return true;
    }

    public boolean supportsDataManipulationTransactionsOnly()
        throws SQLException
    {
        return false;
    }

    public boolean supportsDifferentTableCorrelationNames()
        throws SQLException
    {
        return false;
    }

    public boolean supportsExpressionsInOrderBy()
        throws SQLException
    {
        return false;
    }

    public boolean supportsExtendedSQLGrammar()
        throws SQLException
    {
        return false;
    }

    public boolean supportsFullOuterJoins()
        throws SQLException
    {
        return false;
    }

    public boolean supportsGetGeneratedKeys()
        throws SQLException
    {
        return true;
    }

    public boolean supportsGroupBy()
        throws SQLException
    {
        return true;
    }

    public boolean supportsGroupByBeyondSelect()
        throws SQLException
    {
        return true;
    }

    public boolean supportsGroupByUnrelated()
        throws SQLException
    {
        return true;
    }

    public boolean supportsIntegrityEnhancementFacility()
        throws SQLException
    {
        return true;
    }

    public boolean supportsLikeEscapeClause()
        throws SQLException
    {
        return true;
    }

    public boolean supportsLimitedOuterJoins()
        throws SQLException
    {
        return true;
    }

    public boolean supportsMinimumSQLGrammar()
        throws SQLException
    {
        return true;
    }

    public boolean supportsMixedCaseIdentifiers()
        throws SQLException
    {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
        throws SQLException
    {
        return true;
    }

    public boolean supportsMultipleOpenResults()
        throws SQLException
    {
        return false;
    }

    public boolean supportsMultipleResultSets()
        throws SQLException
    {
        return false;
    }

    public boolean supportsMultipleTransactions()
        throws SQLException
    {
        return true;
    }

    public boolean supportsNamedParameters()
        throws SQLException
    {
        return false;
    }

    public boolean supportsNonNullableColumns()
        throws SQLException
    {
        return true;
    }

    public boolean supportsOpenCursorsAcrossCommit()
        throws SQLException
    {
        return true;
    }

    public boolean supportsOpenCursorsAcrossRollback()
        throws SQLException
    {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit()
        throws SQLException
    {
        return true;
    }

    public boolean supportsOpenStatementsAcrossRollback()
        throws SQLException
    {
        return true;
    }

    public boolean supportsOrderByUnrelated()
        throws SQLException
    {
        return true;
    }

    public boolean supportsOuterJoins()
        throws SQLException
    {
        return true;
    }

    public boolean supportsPositionedDelete()
        throws SQLException
    {
        return false;
    }

    public boolean supportsPositionedUpdate()
        throws SQLException
    {
        return false;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency)
        throws SQLException
    {
        // Both concurrencies are accepted for the two supported types; any other type is refused
        // whatever the concurrency.
        return supportsResultSetType(type)
            && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    public boolean supportsResultSetHoldability(int type)
        throws SQLException
    {
        // cursors are closed or held over a commit as asked
        return type == ResultSet.HOLD_CURSORS_OVER_COMMIT || type == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsResultSetType(int type)
        throws SQLException
    {
        // a sensitive cursor is given as an insensitive one
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsSavepoints()
        throws SQLException
    {
        return false;
    }

    public boolean supportsSchemasInDataManipulation()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSchemasInIndexDefinitions()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSchemasInProcedureCalls()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSchemasInTableDefinitions()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSelectForUpdate()
        throws SQLException
    {
        return false;
    }

    public boolean supportsStatementPooling()
        throws SQLException
    {
        return false;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax()
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("supportsStoredFunctionsUsingCallSyntax");
        return false;
    }

    public boolean supportsStoredProcedures()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSubqueriesInComparisons()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSubqueriesInExists()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSubqueriesInIns()
        throws SQLException
    {
        return true;
    }

    public boolean supportsSubqueriesInQuantifieds()
        throws SQLException
    {
        return true;
    }

    public boolean supportsTableCorrelationNames()
        throws SQLException
    {
        return true;
    }

    public boolean supportsTransactionIsolationLevel(int level)
        throws SQLException
    {
        // the levels a connection accepts (see jdbcConnection.setTransactionIsolation)
        return level == Connection.TRANSACTION_READ_UNCOMMITTED
            || level == Connection.TRANSACTION_READ_COMMITTED
            || level == Connection.TRANSACTION_REPEATABLE_READ
            || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsTransactions()
        throws SQLException
    {
        return true;
    }

    public boolean supportsUnion()
        throws SQLException
    {
        return true;
    }

    public boolean supportsUnionAll()
        throws SQLException
    {
        return true;
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("unwrap");
        return null;
    }

    public boolean updatesAreDetected(int type)
        throws SQLException
    {
        return supportsResultSetType(type);
    }

    public boolean usesLocalFilePerTable()
        throws SQLException
    {
        return false;
    }

    public boolean usesLocalFiles()
        throws SQLException
    {
        // an embedded database keeps its files in database.home
        return true;
    }

    // the table types of the catalog's table type codes 2 (system), 1 (base) and 3 (view)
    private static final String[] TABLE_TYPES = {"SYSTEM TABLE", "TABLE", "VIEW"};

    private static String tableType(syscatTables table)
    {
        int type = table.getTableType();
        // Code 2 gives SYSTEM TABLE and 3 gives VIEW; any other code, 1 or not, gives TABLE.
        return TABLE_TYPES[type == 2 ? 0 : type == 3 ? 2 : 1];
    }

    // Adds a row for each privilege granted on the table ({schema name, table row}), with the
    // column's name after the table's when one is given.
    private static void addPrivileges(jdbcTmpResultSet rs, Object[] table, String column)
        throws SQLException
    {
        syscatTables t = (syscatTables) table[1];
        syscatTablePrivileges privileges = new syscatTablePrivileges();
        try
        {
            privileges.putSchemaId(t.getSchemaId());
            privileges.putTableId(t.getTableId());
            collxnIEnumerator e = privileges.selectRowArray(2).elements();
            while (e.hasMoreElements())
            {
                syscatPrivileges p = (syscatPrivileges) e.nextElement();
                // the privilege is kept as its first letter
                int kind = "SIUDRT".indexOf(p.getPrivilegeType());
                String name = (kind < 0) ? p.getPrivilegeType() : PRIVILEGES[kind];
                Vector row = new Vector(Arrays.asList(new Object[] {null, table[0],
                    t.getTableName(), authName(p.getGrantorId()), authName(p.getGranteeId()), name,
                    p.getIsGrantable() != 0 ? "YES" : "NO"}));
                if (column != null)
                {
                    // With a column, COLUMN_NAME goes in after TABLE_NAME, giving the
                    // column-privileges layout; without one, the row fits getTablePrivileges.
                    row.insertElementAt(column, 3);
                }
                rs.appendRow(row.toArray());
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    private static final String[] PRIVILEGES =
        {"SELECT", "INSERT", "UPDATE", "DELETE", "REFERENCES", "TRIGGER"};

    // The name of a user, or else of a role.
    private static String authName(int authId) throws dbexcpException
    {
        try
        {
            // A failed user lookup falls back to roles; if that lookup fails too, its error is
            // passed on.
            return syscatStatic.getUserName(authId);
        }
        catch (dbexcpException e)
        {
            return syscatStatic.getRoleName(authId);
        }
    }

    // A result set of the columns named, VARCHAR unless NAME:type gives an engine type code
    // (4 INTEGER, 5 SMALLINT, 16 BOOLEAN); the rows are added by the caller.
    private static jdbcTmpResultSet result(String columns)
    {
        collxnVector descriptions = new collxnVector();
        StringTokenizer names = new StringTokenizer(columns);
        // i is the 1-based column position. The arrays given to appendRow must hold their values
        // in this same order.
        for (int i = 1; names.hasMoreTokens(); i++)
        {
            String name = names.nextToken();
            int colon = name.indexOf(':');
            // "KEY_SEQ:5" gives column KEY_SEQ of type 5. A part after the colon that is not a
            // number throws NumberFormatException.
            int type = (colon < 0) ? 12 : Integer.parseInt(name.substring(colon + 1));
            name = (colon < 0) ? name : name.substring(0, colon);
            apiResultMetaData md = new apiResultMetaData();
            md.setColumnName(name);
            md.setColumnLabel(name);
            md.setColumnPosition(i);
            md.setColumnType(type);
            md.setColumnTypeName(utilSQL.getTypeName(type));
            md.setColumnClassName(utilSQL.getTypeClassName(type));
            // Every column is declared nullable.
            md.setColumnNullable(ResultSetMetaData.columnNullable);
            descriptions.addElement(md);
        }
        jdbcTmpResultSet rs = new jdbcTmpResultSet();
        rs.setMetaData(new jdbcResultSetMetaData(new apiResultHeader(descriptions)));
        return rs;
    }

    // Whether the name matches the pattern: % any characters, _ one, \\ takes the next one as
    // it is; a null pattern matches every name.
    private static boolean matches(String pattern, String name)
    {
        if (pattern == null)
        {
            return true;
        }
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            // A backslash at the very end has nothing to escape and is taken as itself.
            if (c == '\\' && i + 1 < pattern.length())
            {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            }
            else
            {
                // Each character is quoted, so regex signs such as "." or "$" in a pattern match
                // only themselves.
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
        }
        // The whole name must match, and case counts: "T\_%" matches "T_X" but not "TAX". A null
        // name matches nothing unless the pattern is null.
        return name != null && name.matches(regex.toString());
    }

    // The catalog rows of the schemas matching, each given as {schema name, row}: tables when
    // objects is true, else routines; names matched as patterns, or exactly when exact is set.
    private collxnVector schemaObjects(String schemaPattern, String namePattern, boolean tables,
        boolean exact)
        throws SQLException
    {
        // Rows come schema by schema in catalog order, with no sorting.
        collxnVector found = new collxnVector();
        try
        {
            connection.getApiConnection().isConnectionValid();
            collxnIEnumerator schemas = new syscatSchemata().selectRowArray(0).elements();
            while (schemas.hasMoreElements())
            {
                syscatSchemata schema = (syscatSchemata) schemas.nextElement();
                String schemaName = schema.getSchemaName();
                // In exact mode a null schema means every schema. The name, however, must equal
                // namePattern, so a null name finds nothing.
                if (exact ? (schemaPattern != null && !schemaPattern.equals(schemaName))
                    : !matches(schemaPattern, schemaName))
                {
                    continue;
                }
                collxnIEnumerator e = tables ? syscatStatic.getTables(schema.getSchemaId())
                    : syscatStatic.getRoutines(schema.getSchemaId());
                while (e.hasMoreElements())
                {
                    Object row = e.nextElement();
                    String name = tables ? ((syscatTables) row).getTableName()
                        : ((syscatRoutines) row).getRoutineName();
                    if (exact ? name.equals(namePattern) : matches(namePattern, name))
                    {
                        found.addElement(new Object[] {schemaName, row});
                    }
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return found;
    }

    private collxnVector tables(String schemaPattern, String tablePattern, boolean patterns)
        throws SQLException
    {
        // patterns false asks for exact schema and table names.
        return schemaObjects(schemaPattern, tablePattern, true, !patterns);
    }

    private collxnVector routines(String schemaPattern, String routinePattern)
        throws SQLException
    {
        // Routines are always matched by pattern.
        return schemaObjects(schemaPattern, routinePattern, false, false);
    }

    // The key columns of the indexes of the table (schema null: any), each given as {schema
    // name, index row, table name, column name, position in the key, "A" or "D"}.
    private collxnVector indexColumns(String schema, String table)
        throws SQLException
    {
        collxnVector found = new collxnVector();
        try
        {
            collxnVector rows = tables(schema, table, false);
            for (int i = 0; i < rows.size(); i++)
            {
                Object[] t = (Object[]) rows.elementAt(i);
                int tableId = ((syscatTables) t[1]).getTableId();
                collxnIEnumerator indexes = syscatStatic.getIndexes(tableId).elements();
                while (indexes.hasMoreElements())
                {
                    syscatIndexes index = (syscatIndexes) indexes.nextElement();
                    syscatIxColList keys = new syscatIxColList();
                    keys.extractData(index.getColListBuf());
                    // The entries of one index are added together and in key order; uniqueKeyName
                    // relies on this to find where an index ends.
                    for (int k = 0; k < keys.size(); k++)
                    {
                        syscatIxCol key = keys.getIndexColumn(k);
                        // The table name stored is the argument, which exact matching makes equal
                        // to the catalog name. Sort type 2 gives "D", and every other type gives
                        // "A".
                        found.addElement(new Object[] {t[0], index, table,
                            syscatStatic.getColumnName(tableId, key.getColId()),
                            new Short((short) (k + 1)), key.getSortType() == 2 ? "D" : "A"});
                    }
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return found;
    }

    // The catalog's referential actions 1 CASCADE, 2 SET NULL, 3 SET DEFAULT, 4 RESTRICT,
    // 5 NO ACTION as JDBC rules.
    private static final int[] RULES = {importedKeyCascade, importedKeySetNull,
        importedKeySetDefault, importedKeyRestrict, importedKeyNoAction};

    // A row for each column of each foreign key of a table of children ({schema name, row})
    // referring to a table of parents.
    private jdbcTmpResultSet foreignKeys(collxnVector parents, collxnVector children)
        throws SQLException
    {
        jdbcTmpResultSet rs = result("PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME "
            + "FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:5 UPDATE_RULE:5 "
            + "DELETE_RULE:5 FK_NAME PK_NAME DEFERRABILITY:5");
        try
        {
            // Every referential constraint is read. A constraint is kept only when its referenced
            // table is among the parents and its own table is among the children.
            collxnIEnumerator keys = new syscatReferentialConstraints().selectRowArray(0).elements();
            while (keys.hasMoreElements())
            {
                syscatReferentialConstraints key = (syscatReferentialConstraints) keys.nextElement();
                Object[] parent = table(parents, key.getReferenceTableId());
                Object[] child = table(children, key.getConstraintTableId());
                if (parent == null || child == null)
                {
                    continue;
                }
                int id = key.getConstraintId();
                syscatTableConstraints constraint = syscatStatic.getTableConstraint(
                    key.getConstraintSchemaId(), key.getConstraintTableId(), id);
                // the columns with the delete rule, the referenced columns with the update rule
                syscatSQLStatements columns = syscatStatic.getConstraintStatement("R", id, 0);
                syscatSQLStatements referenced = syscatStatic.getConstraintStatement("R", id, 1);
                String parentName = ((syscatTables) parent[1]).getTableName();
                // PK_NAME is the unique key whose column list equals the referenced list, or null
                // when none does.
                String keyName = uniqueKeyName((String) parent[0], parentName,
                    referenced.getSQLText());
                int deferrability = constraint.getIsDeferrable() == 0 ? importedKeyNotDeferrable
                    : constraint.getIsInitiallyDeferred() != 0 ? importedKeyInitiallyDeferred
                    : importedKeyInitiallyImmediate;
                // Both lists are comma-separated and paired by position. The loop follows the
                // constrained columns, so the referenced list must have at least as many names, or
                // nextToken throws NoSuchElementException.
                StringTokenizer from = new StringTokenizer(columns.getSQLText(), ",");
                StringTokenizer to = new StringTokenizer(referenced.getSQLText(), ",");
                for (short seq = 1; from.hasMoreTokens(); seq++)
                {
                    // A catalog action n is read as RULES[n - 1], so 4 gives importedKeyRestrict;
                    // a code outside 1 to 5 throws ArrayIndexOutOfBoundsException.
                    rs.appendRow(new Object[] {null, parent[0], parentName, to.nextToken(), null,
                        child[0], ((syscatTables) child[1]).getTableName(), from.nextToken(),
                        new Short(seq), new Short((short) RULES[referenced.getStatementType() - 1]),
                        new Short((short) RULES[columns.getStatementType() - 1]),
                        constraint.getConstraintName(), keyName,
                        new Short((short) deferrability)});
                }
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
        return rs;
    }

    // The {schema name, row} of the table of the given id among the tables, or null.
    private static Object[] table(collxnVector tables, int tableId)
    {
        // Linear search that returns the first table with the id.
        for (int i = 0; i < tables.size(); i++)
        {
            Object[] t = (Object[]) tables.elementAt(i);
            if (((syscatTables) t[1]).getTableId() == tableId)
            {
                return t;
            }
        }
        return null;
    }

    // The name of the primary key or unique index of the table whose key is the columns
    // (separated by commas, in key order), or null.
    private String uniqueKeyName(String schema, String table, String columns)
        throws SQLException
    {
        collxnVector keys = indexColumns(schema, table);
        String names = "";
        for (int i = 0; i < keys.size(); i++)
        {
            Object[] key = (Object[]) keys.elementAt(i);
            syscatIndexes index = (syscatIndexes) key[1];
            // Position 1 starts a new list, so names holds the columns of the current index so
            // far.
            names = (((Short) key[4]).shortValue() == 1 ? "" : names + ",") + key[3];
            // An index ends where the next entry holds another index object (compared by identity)
            // or where the list ends.
            boolean last = i + 1 == keys.size() || ((Object[]) keys.elementAt(i + 1))[1] != index;
            // Only primary (1) and unique (2) indexes count, and the text must match exactly:
            // "A,B" finds a key on A then B, but not one on B then A, nor the text "A, B".
            if (last && index.getIndexType() <= 2 && names.equals(columns))
            {
                return index.getIndexName();
            }
        }
        return null;
    }
}
