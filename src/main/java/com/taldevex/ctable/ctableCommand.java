package com.taldevex.ctable;

import com.taldevex.btree.btreeCreate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.def.defForeignKeyConstraint;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableAccess;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// CREATE TABLE command; the base of the other commands that write a table definition.
//
// Catalog rows written: the table row (table type 1, organization 1: rows in row pages behind
// the control page made by tableAccess.createTable, the first page), one column row per column
// (column id = position, from 0, in the order of the definition), and for each PRIMARY KEY (P)
// or UNIQUE (U) constraint a constraint row and an index row (index type 1 primary or 2 unique,
// organization 11, a B-tree without data part whose entries are the key columns and the row
// pointer; its control page is the first page); the constraint and its index share the name and
// the id.
public class ctableCommand extends commandDDL
{
    private defTable newTable;
    private dtNumber identityStartValue;
    private dtNumber identityDeltaValue;

    // Schema of the new table and the first page of its storage (0: none, as for a view).
    private int schemaId;
    private String schemaName;
    private int firstPage;

    public void execute() throws dbexcpException
    {
        // Everything the statement did is undone when it fails.
        transxnBase txn = getCurrentTransaction();
        // The point to roll back to is taken before any catalog or page change of this statement.
        walLSN lsn = txn.setStmtBeginLSN();
        try
        {
            // executeDDL must run first: it sets schemaId and the table id that every later step
            // writes.
            executeDDL();

            // the table storage: its control page (a temporary table has its storage in each
            // session that uses it)
            firstPage = (newTable.getTableType() == 5) ? 0 : tableAccess.createTable();

            syscatTables table = prepareTableEntry();
            addTblColumnsEntries(table);
            addSysConstraints(newTable);

            // The seed lives in the control page, so a table without storage gets no seed here.
            if (firstPage != 0 && findIdentityColumn(newTable) != null)
            {
                initializeIdentity(firstPage, null);
            }
            // Drops any cached definition under this schema and table id, so the next lookup reads
            // the new catalog rows.
            defCache.getDefCache().removeFromDefTableCache(schemaId, newTable.getTableId());
            txn.setAlterFlag(true);
        }
        catch (dbexcpException e)
        {
            // Only dbexcpException rolls the statement back; any other exception passes through
            // without reaching this point.
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    public int getCommandId()
    {
        return 13;
    }

    public defTable getNewTable()
    {
        return newTable;
    }

    public void setNewTable(defTable newTable)
    {
        this.newTable = newTable;
    }

    public void setIdentityStartValue(dtNumber identityStartValue)
    {
        this.identityStartValue = identityStartValue;
    }

    public void setIdentityDeltaValue(dtNumber identityDeltaValue)
    {
        this.identityDeltaValue = identityDeltaValue;
    }

    // Country and language of the schema of the new table; null where the schema has none.
    public String getCountryCode()
    {
        syscatSchemata schema = findSchema();
        // A schema created with empty codes by cschemaCommand yields null here, as does a schema
        // that cannot be read.
        return (schema == null) ? null : noneAsNull(schema.getCountryCode());
    }

    public String getLanguageCode()
    {
        syscatSchemata schema = findSchema();
        return (schema == null) ? null : noneAsNull(schema.getLanguageCode());
    }

    private static String noneAsNull(String code)
    {
        return (code == null || code.length() == 0) ? null : code;
    }

    // Schema id of the new table, known once executeDDL ran.
    public int getSchemaId()
    {
        return schemaId;
    }

    // Sets up the identity value of a table whose data starts at the given page.
    // The seed is the start value (the statement's, else the column's, else 1), the increment
    // likewise; both are kept in the control page of the table.
    public void initializeIdentity(int firstPageId, refTable table) throws dbexcpException
    {
        defColumn column = findIdentityColumn(newTable);
        // The given table is used only when the new table definition has no identity column.
        if (column == null && table != null)
        {
            column = findIdentityColumn(table.getTableDef());
        }
        // For each value the order is: statement value, then the column's, then 1. Example: no
        // START in the statement, START 100 on the column, no INCREMENT anywhere gives seed 100,
        // increment 1.
        dtNumber start = (identityStartValue != null) ? identityStartValue
            : (column == null) ? null : column.getIdentityStart();
        dtNumber delta = (identityDeltaValue != null) ? identityDeltaValue
            : (column == null) ? null : column.getIdentityDelta();
        tableAccess access = new tableAccess(firstPageId);
        try
        {
            access.getControlPage().putSeed((start == null) ? 1 : start.longValue(),
                (delta == null) ? 1 : delta.longValue(), access.getLogOff());
        }
        finally
        {
            // The control page is released even when putSeed fails.
            access.releaseResources();
        }
    }

    // The identity column of the table definition, or null.
    private static defColumn findIdentityColumn(defTable table) throws dbexcpException
    {
        // A null table reads as an empty list, so the result is null.
        collxnIEnumerator columns = (table == null) ? collxnVector.m_nullEnum : table.getColDef();
        while (columns.hasMoreElements())
        {
            defColumn column = (defColumn) columns.nextElement();
            if (column.isIdentity())
            {
                // Only the first identity column is returned; ctableDefiner rejects more than one.
                return column;
            }
        }
        return null;
    }

    // The common work of the table creating commands, done before their own steps: the schema
    // (the session's current schema when the statement names none), the right to create in it,
    // the name not yet taken, and a new table id.
    protected void executeDDL() throws dbexcpException
    {
        parseToken schemaToken = newTable.getTableName().getSchemaName();
        schemaName = (schemaToken == null) ? null : schemaToken.getStringValue();
        if (schemaName == null)
        {
            schemaName = sessionManager.getCurrentSession().getCurrentSchemaName();
            // The name is written back so that later steps and findSchema see the schema that was
            // actually used.
            newTable.getTableName().setSchemaName(new parseToken(schemaName));
        }
        schemaId = syscatStatic.getSchema(schemaName).getSchemaId();
        newTable.setSchemaId(schemaId);

        String tableName = getNewTableName();
        // The privilege check runs before the existence check.
        syscatStatic.checkForCreateOrDropPriv(schemaName, tableName, true);
        if (syscatStatic.getTable(schemaId, tableName) != null)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpTableExists);
        }
        // The id is taken only after all checks have passed, so a rejected statement uses up no
        // id.
        newTable.setTableId(syscatHeaderPageStatic.incrementNextSystemCatalogId());
    }

    // Builds the catalog row of the new table.
    protected syscatTables prepareTableEntry() throws dbexcpException
    {
        syscatTables table = new syscatTables();
        table.putSchemaId(schemaId);
        table.putTableName(getNewTableName());
        table.putTableId(newTable.getTableId());

        int tableType = newTable.getTableType();
        // Type 0 means the statement set no type.
        if (tableType == 0)
        {
            // a view (3) or a base table (1)
            tableType = (newTable.getDefView() != null || newTable.isDerivedTable()) ? 3 : 1;
        }
        table.putTableType(tableType);
        int orgType = newTable.getTableOrgType();
        // Organization 0 (unset) is stored as 1.
        table.putTableOrgType((orgType == 0) ? 1 : orgType);
        table.putFirstPage(firstPage);

        int defaultPageSize = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        int pageSize = newTable.getTablePageSizeInK();
        // A size of 0 or less means unset and takes the database default. The same holds for the
        // LOB page size.
        table.putPageSizeInK((pageSize > 0) ? pageSize : defaultPageSize);
        int lobPageSize = newTable.getLobPageSizeInK();
        table.putLobPageSizeInK((lobPageSize > 0) ? lobPageSize : defaultPageSize);
        table.putCommitBehavior(newTable.getCommitBehavior());

        dtDateTime now = dtDateTime.getCurrentTimestamp();
        // Creation and modification times start equal.
        table.putCreation(now);
        table.putModTime(now);
        return table;
    }

    // Inserts the catalog rows of the new table and of its columns.
    protected void addTblColumnsEntries(syscatTables table) throws dbexcpException
    {
        // The table row goes in first. A refusal is reported as an existing table.
        if (!table.insertRow())
        {
            throw new dbexcpException(dbexcpConstants.dbexcpTableExists);
        }
        int position = 0;
        collxnIEnumerator columns = newTable.getColDef();
        while (columns.hasMoreElements())
        {
            // Column id and position are the same, counted from 0 in definition order. Example:
            // columns A, B, C get ids 0, 1, 2.
            syscatColumns column = populatesyscatColumn(table.getTableName(), table.getTableId(),
                (defColumn) columns.nextElement(), position);
            if (!column.insertRow())
            {
                // Same error code and arguments as the duplicate-name check in ctableDefiner.
                throw new dbexcpException(15019, new Object[] {schemaName,
                    table.getTableName(), column.getColumnName()});
            }
            position++;
        }
    }

    // Inserts the catalog rows of the constraints of the given table. PRIMARY KEY and UNIQUE
    // constraints get their index (a new B-tree); NOT NULL is kept by the column rows.
    protected void addSysConstraints(defTable table) throws dbexcpException
    {
        int tableId = table.getTableId();
        collxnIEnumerator constraints = table.getConstraintsDef();
        while (constraints.hasMoreElements())
        {
            defConstraint constraint = (defConstraint) constraints.nextElement();
            int type = constraint.getConstraintType();
            // Type 4 gets no row at all. It is skipped before the temporary table check, so type 4
            // is allowed on a type 5 table.
            if (type == 4)
            {
                continue;
            }
            String name = (constraint.getConstraintName() == null) ? null
                : constraint.getConstraintName().getStringValue();
            // On a type 5 table only type 5 constraints pass; any other type ends the command.
            if (table.getTableType() == 5 && type != 5)
            {
                // no index or foreign key on a temporary table
                throw new dbexcpException(dbexcpConstants.dbexcpTempTableNotAllowed,
                    new Object[] {schemaName, getNewTableName()});
            }
            if (type != 1 && type != 2)
            {
                // a foreign key (3) or check (5) constraint: its row and its stored text
                int id = syscatHeaderPageStatic.incrementNextSystemCatalogId();
                // A type 3 or 5 constraint gets an id of its own but no index id.
                constraint.setConstraintId(id);
                if (type == 3)
                {
                    addForeignKey(table, (defForeignKeyConstraint) constraint, id);
                }
                else
                {
                    new syscatSQLStatements(id, 0, 0, "C",
                        ((defCheckConstraint) constraint).getCheckText()).insertRow();
                }
                insertConstraintRow(constraint, name, id, (type == 3) ? "R" : "C");
                continue;
            }

            // the index of the constraint, unless CREATE INDEX FROM CONSTRAINT made it already
            syscatIndexes made = (name == null) ? null : syscatStatic.getIndex(tableId, name);
            int id = (made == null) ? syscatHeaderPageStatic.incrementNextSystemCatalogId()
                : made.getIndexId();
            if (name == null)
            {
                // Example: a type 2 constraint on table 57 that gets id 58 is named SQL_PK_57_58.
                // Type 2 maps to PK and P, type 1 to UQ and U.
                name = "SQL_" + ((type == 2) ? "PK" : "UQ") + "_" + tableId + "_" + id;
                constraint.setConstraintName(new parseToken(name));
            }
            constraint.setConstraintId(id);
            // The constraint and its index share one id, new or reused.
            constraint.setIndexId(id);
            if (made != null)
            {
                // A reused index keeps its own B-tree and index row; only the constraint row is
                // added.
                insertConstraintRow(constraint, name, id, (type == 2) ? "P" : "U");
                continue;
            }

            // the key columns, in the order of the constraint, ascending
            syscatIxColList keyColumns = new syscatIxColList();
            short keyPosition = 0;
            collxnIEnumerator names = constraint.getConstraintColumnNames();
            while (names.hasMoreElements())
            {
                String columnName = (String) names.nextElement();
                // The third argument is the key position, counted from 0 in constraint order.
                int columnId = syscatStatic.getColumnId(tableId, columnName);
                keyColumns.addIxCol((short) columnId, (byte) 1, keyPosition);
                keyPosition++;
            }

            // the entries are the key columns and the row pointer, with no data part
            btreeCreate btree = new btreeCreate(false);
            // keyPosition now equals the number of key columns.
            btree.create(keyPosition, 0);

            syscatIndexes index = new syscatIndexes();
            index.putTableId(tableId);
            index.putIndexName(name);
            index.putIndexId(id);
            // Type 2 maps to index type 1 and type 1 to index type 2.
            index.putIndexType((type == 2) ? 1 : 2);
            index.putIndexOrgType(11);
            index.putIndexPageSize(constraint.getIndexPageSize());
            index.putFirstPage(btree.getPageId());
            index.putColListBuf(keyColumns.constructBuf());
            // The index row is inserted before the constraint row. A refusal is reported as an
            // existing index.
            if (!index.insertRow())
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIndexExists);
            }

            insertConstraintRow(constraint, name, id, (type == 2) ? "P" : "U");
        }
        // the rows a table has already must keep its new checks and foreign keys
        defConstraint.keepConstraints(table, 0);
    }

    // Inserts the table constraints row of a constraint of the given type (P, U, R or C).
    private void insertConstraintRow(defConstraint constraint, String name, int id, String type)
        throws dbexcpException
    {
        syscatTableConstraints row = new syscatTableConstraints();
        // The schema and table ids come from newTable, not from the table argument.
        row.putSchemaId(newTable.getSchemaId());
        row.putTableId(newTable.getTableId());
        row.putConstraintName(name);
        row.putConstraintId(id);
        row.putType(type);
        // The catalog stores the flags as 1 for true and 0 for false.
        row.putIsDeferrable(constraint.getDeferrable() ? 1 : 0);
        row.putIsInitiallyDeferred(constraint.getDeferrableCheckTime() ? 1 : 0);
        if (!row.insertRow())
        {
            throw new dbexcpException(dbexcpConstants.dbexcpConstraintExists, new Object[] {getNewTableName(), name});
        }
    }

    // Stores a foreign key: its row of the referential constraints catalog, and as statement
    // texts its columns (with the delete rule) and the referenced columns (with the update
    // rule), which must be those of a unique index of the referenced table, its primary key
    // when the statement names none.
    private void addForeignKey(defTable table, defForeignKeyConstraint key, int id)
        throws dbexcpException
    {
        defTable parent = key.getReferencedTable().getTableDef();
        Object[] names = {key.getConstraintName().getStringValue(),
            parent.getTableName().getTableName().getStringValue()};
        // Type 3 is a view and type 5 a temporary table; neither can be referenced.
        if (parent.getTableType() == 3)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpRefConstraintReferencesView,
                new Object[] {parent.getTableName().getSchemaName().getStringValue(), names[1]});
        }
        if (parent.getTableType() == 5)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpTempTableNotAllowed,
                new Object[] {parent.getTableName().getSchemaName().getStringValue(), names[1]});
        }
        String columns = join(key.getConstraintColumnNames());
        collxnVector referenced = new collxnVector();
        collxnIEnumerator listed = key.getReferencedColumnList();
        while (listed.hasMoreElements())
        {
            referenced.addElement(((expColumn) listed.nextElement()).getColumnName().getStringValue());
        }
        defIndex primary = parent.getPrimaryIndex();
        // With no referenced columns listed, the primary key columns are used in key order. A
        // parent without a primary key leaves the list empty, and the count check below then
        // fails.
        if (referenced.size() == 0 && primary != null)
        {
            for (int i = 0; i < primary.getNumberOfKeyColumns(); i++)
            {
                referenced.addElement(parent.getColDefOf(primary.getKeyColumnId(i))
                    .getColumnName().getColumnName().getStringValue());
            }
        }
        int[] ids = new int[referenced.size()];
        for (int i = 0; i < ids.length; i++)
        {
            defColumn column = parent.getColDefOf((String) referenced.elementAt(i));
            // -1 stands for a name the parent table does not have.
            ids[i] = (column == null) ? -1 : column.getColumnId();
        }
        // The count must match the foreign key's own columns, and the ids must match a unique
        // index of the parent.
        if (ids.length != key.getNumberOfConstraintColumns()
            || parent.findMatchingUniqueIndex(ids) == null)
        {
            throw new dbexcpException(dbexcpConstants.dbexcpForeignKeyNotExist, names);
        }

        syscatReferentialConstraints row = new syscatReferentialConstraints();
        row.putConstraintSchemaId(table.getSchemaId());
        row.putConstraintTableId(table.getTableId());
        row.putConstraintId(id);
        row.putReferenceTableId(parent.getTableId());
        row.insertRow();
        // Statement row 0 holds this table's columns with the delete rule; row 1 holds the
        // referenced columns with the update rule.
        new syscatSQLStatements(id, 0, key.getDeleteRule(), "R", columns).insertRow();
        new syscatSQLStatements(id, 1, key.getUpdateRule(), "R", join(referenced.elements()))
            .insertRow();
    }

    // The names, separated by commas.
    private static String join(collxnIEnumerator names) throws dbexcpException
    {
        StringBuffer text = new StringBuffer();
        while (names.hasMoreElements())
        {
            // Example: A, B, C gives "A,B,C". An empty list gives "".
            text.append(text.length() == 0 ? "" : ",").append(names.nextElement());
        }
        return text.toString();
    }

    // Builds the catalog row of one column; its column id is its position.
    protected syscatColumns populatesyscatColumn(String tableName, int tableId, defColumn column,
                                                 int position) throws dbexcpException
    {
        syscatColumns row = new syscatColumns();
        row.putTableId(tableId);
        row.putColumnName(column.getColumnName().getColumnName().getStringValue());
        row.putColumnId(position);
        row.putPosition(position);
        row.putColumnType(column.getColumnType());
        row.putColumnLength(column.getColumnLength());
        row.putColumnScale(column.getColumnScale());
        syscatStatic.putNullByteInSysCol(row, column.isColumnNullable());
        if (column.isIdentity())
        {
            // Here the column's own START and INCREMENT win over the statement's. Both are stored
            // as text, or null when neither is given.
            dtNumber start = column.getIdentityStart();
            if (start == null)
            {
                start = identityStartValue;
            }
            dtNumber delta = column.getIdentityDelta();
            if (delta == null)
            {
                delta = identityDeltaValue;
            }
            row.putIdentity((byte) 1);
            row.putIdentityStart((start == null) ? null : start.toString());
            row.putIdentityDelta((delta == null) ? null : delta.toString());
            // An identity column stores no default value.
            row.putDefValue(null);
        }
        else
        {
            row.putIdentity((byte) 0);
            row.putDefValue(column.getColumnDefaultValue());
        }
        return row;
    }

    protected transxnBase getCurrentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    private String getNewTableName()
    {
        return newTable.getTableName().getTableName().getStringValue();
    }

    // The catalog row of the schema of the new table; null when it cannot be read.
    private syscatSchemata findSchema()
    {
        try
        {
            parseToken schemaToken = newTable.getTableName().getSchemaName();
            // Falls back to the session's current schema when the name has no schema part. Any
            // catalog error yields null.
            String name = (schemaToken == null || schemaToken.getStringValue() == null)
                ? sessionManager.getCurrentSession().getCurrentSchemaName()
                : schemaToken.getStringValue();
            return syscatStatic.getSchema(name);
        }
        catch (dbexcpException e)
        {
            return null;
        }
    }
}
