package com.taldevex.dtable;

import com.taldevex.btree.btreeCreate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.dview.dviewCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableITempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// DROP TABLE command; also drops single columns and constraints for ALTER TABLE.
//
// The table is locked exclusively; its triggers, privileges, indexes (B-trees), constraint,
// column and table rows go, its pages are freed when the transaction ends, and its definition
// leaves the definition cache.
public class dtableCommand extends commandDDL
{
    private defSchemaObjectName tableName;
    /**
     * True means CASCADE, and it is the value used when setDropBehavior is not called.
     */
    private boolean dropBehavior = true;

    public void execute() throws dbexcpException
    {
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        // This marks the start of the statement. Any failing step rolls back to this mark, so the
        // catalog never keeps a half-dropped table.
        walLSN lsn = txn.setStmtBeginLSN();
        try
        {
            parseToken schemaToken = tableName.getSchemaName();
            String schemaName = (schemaToken == null) ? null : schemaToken.getStringValue();
            // An unqualified table name is looked up in the session's current schema.
            if (schemaName == null)
            {
                schemaName = sessionManager.getCurrentSession().getCurrentSchemaName();
            }
            String name = tableName.getObjectName().getStringValue();

            // The privilege check runs before the lookup, so it also runs for a table that does
            // not exist.
            syscatStatic.checkForCreateOrDropPriv(schemaName, name, true);
            syscatTables table = syscatStatic.getTable(schemaName, name);
            if (table == null)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpTableNotFound,
                    new Object[] {schemaName, name});
            }
            if (table.getTableType() == 3)
            {
                // a view is dropped by DROP VIEW
                throw new dbexcpException(15066);
            }

            tableAccess access = new tableAccess(table.getFirstPage());
            int tableId = table.getTableId();
            // A temporary table takes no table lock. It cannot be dropped while its temporary
            // storage is active, and this session's own copy is closed.
            if (table.getTableType() == 5)
            {
                // a temporary table no other session uses; this session's storage of it goes
                if (sessionManager.getSessionManager().isTempTableActive(tableId))
                {
                    throw new dbexcpException(dbexcpConstants.dbexcpTempTableInUse,
                        new Object[] {schemaName, name});
                }
                tableITempTable own = sessionManager.getCurrentSession().getTempTable(tableId);
                if (own != null)
                {
                    own.close();
                }
            }
            else
            {
                // The lock is held before any catalog row is removed.
                access.getTableLock((byte) 6, txn);
            }

            // the triggers of the table go with it
            collxnIEnumerator triggers = syscatStatic.getTableTriggers(tableId);
            while (triggers.hasMoreElements())
            {
                // Each trigger goes through dtriggerCommand, so its columns, statements and
                // routine dependencies go with it.
                new dtriggerCommand().execute(tableId,
                    ((syscatTriggers) triggers.nextElement()).getTriggerId());
            }

            // so do the privileges granted on it
            syscatTablePrivileges privilege = new syscatTablePrivileges();
            privilege.putSchemaId(table.getSchemaId());
            privilege.putTableId(tableId);
            collxnVector privileges = privilege.selectRowArray(2);
            for (int i = 0; i < privileges.size(); i++)
            {
                ((syscatTablePrivileges) privileges.elementAt(i)).deleteRow();
            }

            // the foreign keys of other tables that refer to it, and the views on it, go too
            // (CASCADE) or stop it
            dropReferringKeys(tableId, dropBehavior);
            // With RESTRICT, a referring key or a dependent view raises an error here. The
            // triggers and privileges already deleted are then rolled back.
            dviewCommand.dropDependentViews(table.getSchemaId(), tableId, -1, dropBehavior);
            // Constraints go before the index loop, and a primary key or unique constraint takes
            // its own index with it.
            collxnVector constraints = syscatStatic.getTableConstraints(table.getSchemaId(), tableId);
            for (int i = 0; i < constraints.size(); i++)
            {
                syscatTableConstraints constraint = (syscatTableConstraints) constraints.elementAt(i);
                dropConstraints(table, constraint.getConstraintName(), constraint.getConstraintId(),
                    constraint.getType(), dropBehavior);
            }
            collxnVector indexes = syscatStatic.getIndexes(tableId);
            for (int i = 0; i < indexes.size(); i++)
            {
                dropIndex((syscatIndexes) indexes.elementAt(i));
            }
            // Columns go after constraints and indexes, and only then the pages and the table row.
            collxnVector columns = syscatStatic.getColumns(tableId);
            for (int i = 0; i < columns.size(); i++)
            {
                ((syscatColumns) columns.elementAt(i)).deleteRow();
            }

            // A temporary table has no shared pages to free; its session copy was closed above.
            if (table.getTableType() != 5)
            {
                access.dropTable();
            }
            table.deleteRow();

            // The cached definition is removed so later statements read the catalog again.
            defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), tableId);
            txn.setAlterFlag(true);
        }
        catch (dbexcpException e)
        {
            // Every catalog change made by this statement is undone before the error is rethrown.
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    public int getCommandId()
    {
        return 21;
    }

    public void setTableName(defSchemaObjectName tableName)
    {
        this.tableName = tableName;
    }

    // True for CASCADE, false for RESTRICT.
    public void setDropBehavior(boolean dropBehavior)
    {
        this.dropBehavior = dropBehavior;
    }

    // Removes the named column of the table from the catalog.
    public void dropColumns(syscatTables table, String columnName) throws dbexcpException
    {
        // A column that is not found is ignored.
        syscatColumns column = syscatStatic.getColumn(table.getTableId(), columnName);
        if (column != null)
        {
            column.deleteRow();
        }
    }

    // Drops one constraint of the table; the last argument is true for CASCADE. A primary key
    // or unique constraint takes its index (of the same name) with it.
    public void dropConstraints(syscatTables table, String constraintName, int constraintId,
                                String constraintType, boolean dropBehavior) throws dbexcpException
    {
        // The constraint is found by its name, and an unknown name returns quietly. The type is
        // read from the catalog row, not from constraintType.
        syscatTableConstraints constraint = syscatStatic.getTableConstraint(table.getSchemaId(),
            table.getTableId(), constraintName);
        if (constraint == null)
        {
            return;
        }
        String type = constraint.getType();
        if (type.equalsIgnoreCase("P") || type.equalsIgnoreCase("U"))
        {
            syscatIndexes index = syscatStatic.getIndex(table.getTableId(), constraintName);
            if (index != null)
            {
                dropIndex(index);
            }
        }
        else
        {
            // a foreign key (R) keeps its referential row, a check (C) and a foreign key their
            // statement texts
            syscatReferentialConstraints key = new syscatReferentialConstraints();
            key.putConstraintSchemaId(table.getSchemaId());
            key.putConstraintTableId(table.getTableId());
            key.putConstraintId(constraintId);
            // This row is deleted only when found, so a check constraint, which also takes this
            // branch, does not fail here.
            if (key.selectRow(3))
            {
                key.deleteRow();
            }
            syscatSQLStatements texts = new syscatSQLStatements();
            // Statement texts are keyed by the upper-case constraint type and the constraint id.
            texts.putObjectType(type.toUpperCase());
            texts.putObjectId(constraintId);
            collxnVector rows = texts.selectRowArray(2);
            for (int i = 0; i < rows.size(); i++)
            {
                ((syscatSQLStatements) rows.elementAt(i)).deleteRow();
            }
        }
        constraint.deleteRow();
        // The table's cached definition is dropped so the removed constraint is not used again.
        defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), table.getTableId());
    }

    // Drops the foreign keys of other tables that refer to the table; with RESTRICT such a key
    // stops the statement.
    private void dropReferringKeys(int tableId, boolean dropBehavior) throws dbexcpException
    {
        // Every referential row is scanned, because the keys are matched by the table they refer
        // to.
        collxnIEnumerator keys = new syscatReferentialConstraints().selectRowArray(0).elements();
        while (keys.hasMoreElements())
        {
            syscatReferentialConstraints key = (syscatReferentialConstraints) keys.nextElement();
            // Self-references are skipped here; they go with the table's own constraints.
            if (key.getReferenceTableId() != tableId || key.getConstraintTableId() == tableId)
            {
                continue;
            }
            syscatTables child = syscatStatic.getTable(key.getConstraintSchemaId(),
                key.getConstraintTableId());
            // RESTRICT stops at the first referring key and names the referring table.
            if (!dropBehavior)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpDependentConstraintsExist,
                    new Object[] {child.getTableName()});
            }
            syscatTableConstraints constraint = syscatStatic.getTableConstraint(
                child.getSchemaId(), child.getTableId(), key.getConstraintId());
            dropConstraints(child, constraint.getConstraintName(), key.getConstraintId(), "R", true);
        }
    }

    // Frees the B-tree of the index when the transaction ends and removes its catalog row.
    private void dropIndex(syscatIndexes index) throws dbexcpException
    {
        // A first page of 0 means there is no B-tree to free.
        if (index.getFirstPage() != 0)
        {
            new btreeCreate(index.getFirstPage()).drop();
        }
        index.deleteRow();
    }
}
