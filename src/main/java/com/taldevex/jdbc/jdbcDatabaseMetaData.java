package com.taldevex.jdbc;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

// Database metadata of one connection; also holds the driver's shared "method not supported" answer.
public class jdbcDatabaseMetaData implements DatabaseMetaData
{
    private jdbcConnection connection;

    public jdbcDatabaseMetaData(jdbcConnection connection)
    {
        this.connection = connection;
    }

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
        throw new dbexcpException(dbexcpConstants.dbexcpMethodNotSupported, methodName).getSQLException();
    }

    public static void notSupported(String methodName)
        throws SQLException
    {
        unsupportedMethod(methodName);
    }

    public boolean allProceduresAreCallable()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean allTablesAreSelectable()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public boolean dataDefinitionIgnoredInTransactions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean deletesAreDetected(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean doesMaxRowSizeIncludeBlobs()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getCatalogSeparator()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getCatalogTerm()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getCatalogs()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Connection getConnection()
        throws SQLException
    {
        return connection;
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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

    public String getDatabaseProductName()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getDatabaseProductVersion()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getDefaultTransactionIsolation()
        throws SQLException
    {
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
        throw new UnsupportedOperationException("gap");
    }

    public String getDriverVersion()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getExtraNameCharacters()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxCatalogNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxCharLiteralLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxColumnNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxColumnsInGroupBy()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxColumnsInIndex()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxColumnsInOrderBy()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxColumnsInSelect()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxColumnsInTable()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxConnections()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxCursorNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxIndexLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxProcedureNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxRowSize()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxSchemaNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxStatementLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxStatements()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxTableNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxTablesInSelect()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getMaxUserNameLength()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getNumericFunctions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getProcedureTerm()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public int getSQLStateType()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getSchemaTerm()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getSchemas()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public String getStringFunctions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getSystemFunctions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getTableTypes()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String getTimeDateFunctions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getTypeInfo()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public boolean insertsAreDetected(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isCatalogAtStart()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public boolean nullPlusNonNullIsNull()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean nullsAreSortedAtEnd()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean nullsAreSortedAtStart()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean nullsAreSortedHigh()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean nullsAreSortedLow()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean othersDeletesAreVisible(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean othersInsertsAreVisible(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean othersUpdatesAreVisible(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean ownDeletesAreVisible(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean ownInsertsAreVisible(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean ownUpdatesAreVisible(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean storesLowerCaseIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean storesLowerCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean storesMixedCaseIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean storesMixedCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean storesUpperCaseIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean storesUpperCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsANSI92EntryLevelSQL()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsANSI92FullSQL()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsANSI92IntermediateSQL()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsAlterTableWithAddColumn()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsAlterTableWithDropColumn()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsBatchUpdates()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCatalogsInDataManipulation()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCatalogsInIndexDefinitions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCatalogsInProcedureCalls()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCatalogsInTableDefinitions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsColumnAliasing()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsConvert()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsConvert(int fromType, int toType)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCoreSQLGrammar()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsCorrelatedSubqueries()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsDataManipulationTransactionsOnly()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsDifferentTableCorrelationNames()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsExpressionsInOrderBy()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsExtendedSQLGrammar()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsFullOuterJoins()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsGetGeneratedKeys()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsGroupBy()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsGroupByBeyondSelect()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsGroupByUnrelated()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsIntegrityEnhancementFacility()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsLikeEscapeClause()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsLimitedOuterJoins()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsMinimumSQLGrammar()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsMixedCaseIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsMultipleOpenResults()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsMultipleResultSets()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsMultipleTransactions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsNamedParameters()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsNonNullableColumns()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsOpenCursorsAcrossCommit()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsOpenCursorsAcrossRollback()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsOpenStatementsAcrossCommit()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsOpenStatementsAcrossRollback()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsOrderByUnrelated()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsOuterJoins()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsPositionedDelete()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsPositionedUpdate()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsResultSetHoldability(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsResultSetType(int type)
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSavepoints()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSchemasInDataManipulation()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSchemasInIndexDefinitions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSchemasInProcedureCalls()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSchemasInTableDefinitions()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSelectForUpdate()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsStatementPooling()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSubqueriesInComparisons()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSubqueriesInExists()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSubqueriesInIns()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsSubqueriesInQuantifieds()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsTableCorrelationNames()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public boolean supportsUnionAll()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public boolean usesLocalFilePerTable()
        throws SQLException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean usesLocalFiles()
        throws SQLException
    {
        // an embedded database keeps its files in database.home
        return true;
    }
}
