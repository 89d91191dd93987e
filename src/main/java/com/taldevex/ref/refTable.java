package com.taldevex.ref;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.def.defDefaultIndexMapper;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableIndexFieldMap;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnManager;

// Reference to a table from a statement: its name, its definition, the columns used and the
// access path to its rows.
public class refTable
{
    private defTableName defTableName;
    private defTable tableDef;
    private boolean tempTableFlag = false;
    private boolean nullInstantiatedTable = false;
    private boolean nullRow = false;
    private int forcedJoinSequenceNum = 0;
    private tableAccess tableAccess;
    private tableRow row;
    private int indexPageId;
    private defIndex indexDef;
    private collxnVector bRowTriggerConstraint;
    private collxnVector aRowTriggerConstraint;
    private collxnVector bStmtTriggerConstraint;
    private collxnVector aStmtTriggerConstraint;
    // refColumn objects of this reference, keyed by their defColumn, and in the order added.
    private collxnHashtable columnRefs = new collxnHashtable();
    private collxnVector columnRefVector = new collxnVector();

    public refTable(defTableName defTableName)
    {
        this.defTableName = defTableName;
    }

    public refTable(defTable tableDef)
    {
        this.defTableName = tableDef.getTableName();
        this.tableDef = tableDef;
    }

    public refTable(defTableName defTableName, defTable tableDef)
    {
        this.defTableName = defTableName;
        this.tableDef = tableDef;
    }

    // Builds a reference to a new temporary table of the given kind.
    // The definition starts empty (no columns, table id -1: no stored table yet); the caller
    // adds the columns and indexes, and the storage is made on first use.
    public static refTable defineTempTable(int tempTableType) throws dbexcpException
    {
        // The name has a schema token with no value and a table name of TEMP followed by the kind,
        // e.g. TEMP3 for kind 3.
        defTableName name = new defTableName(new parseToken());
        name.setTableName(new parseToken("TEMP" + tempTableType));
        defTable def = new defTable();
        def.addTableName(name);
        return new refTableTemp(new refTable(name, def), def);
    }

    public defTableName getDefTableName()
    {
        return defTableName;
    }

    public parseToken getSchemaName()
    {
        return defTableName.getSchemaName();
    }

    public parseToken getTableName()
    {
        return defTableName.getTableName();
    }

    public parseToken getCorName()
    {
        return defTableName.getCorName();
    }

    public defTable getTableDef()
    {
        return tableDef;
    }

    public void setTableDef(defTable tableDef)
    {
        this.tableDef = tableDef;
    }

    public int getTableId()
    {
        return tableDef.getTableId();
    }

    public boolean isTempTable()
    {
        return tempTableFlag;
    }

    public void setTempTableFlag(boolean tempTableFlag)
    {
        this.tempTableFlag = tempTableFlag;
    }

    public boolean isNullInstantiatedTable()
    {
        return nullInstantiatedTable;
    }

    // Set for the table of an outer join that gives a row of NULLs when no row of it matches.
    public void setNullInstantiatedTable(boolean flag)
    {
        nullInstantiatedTable = flag;
    }

    // True while the table gives that row of NULLs: its columns read as NULL.
    public boolean isNullRow()
    {
        return nullRow;
    }

    public void setNullRow(boolean flag)
    {
        nullRow = flag;
    }

    public int getForcedJoinSequenceNum()
    {
        return forcedJoinSequenceNum;
    }

    public void setBRowTriggerConstraint(collxnVector bRowTriggerConstraint)
    {
        this.bRowTriggerConstraint = bRowTriggerConstraint;
    }

    public void setARowTriggerConstraint(collxnVector aRowTriggerConstraint)
    {
        this.aRowTriggerConstraint = aRowTriggerConstraint;
    }

    public void setBStmtTriggerConstraint(collxnVector bStmtTriggerConstraint)
    {
        this.bStmtTriggerConstraint = bStmtTriggerConstraint;
    }

    public void setAStmtTriggerConstraint(collxnVector aStmtTriggerConstraint)
    {
        this.aStmtTriggerConstraint = aStmtTriggerConstraint;
    }

    // Fires the before (true) or after statement triggers of the statement on this table.
    public void fireStatementTriggers(boolean before) throws dbexcpException
    {
        fireTriggers(before ? bStmtTriggerConstraint : aStmtTriggerConstraint, null);
    }

    // Fires the after row triggers on the row the before triggers had.
    public void fireAfterRowTriggers(tableRow triggerRow) throws dbexcpException
    {
        if (triggerRow != null)
        {
            fireTriggers(aRowTriggerConstraint, triggerRow);
        }
    }

    // Fires the before row triggers on one row and gives back the row the after triggers get
    // (null when the table has no row triggers). The triggers' aliases read that row as the row
    // of this reference: the old value of every column, and the new value of a changed one as its
    // update value. A new row (stored false) is that row itself; an UPDATE or DELETE reads the
    // stored row at the pointer of the given one, with the given update values. The update values
    // the SET assignments of the triggers leave come back to the given row: as update values to
    // be stored, and as the values of a new row.
    public tableRow fireBeforeRowTriggers(tableRow row, boolean stored) throws dbexcpException
    {
        // With no row triggers no copy is made and null is returned, so fireAfterRowTriggers does
        // nothing for this row.
        if (bRowTriggerConstraint == null && aRowTriggerConstraint == null)
        {
            return null;
        }
        tableRow triggerRow = row;
        // Ids of every column of the definition, in definition order; both copies below go over
        // this full list.
        collxnVector columnIds = new collxnVector();
        collxnIEnumerator columns = tableDef.getColDef();
        while (columns.hasMoreElements())
        {
            columnIds.addElement(Integer.valueOf(((defColumn) columns.nextElement()).getColumnId()));
        }
        if (stored)
        {
            // A stored row is read into a fresh row holding every column, so the triggers see all
            // the old values even when the given row holds only some.
            triggerRow = new tableRow();
            for (int i = 0; i < columnIds.size(); i++)
            {
                triggerRow.addField(((Integer) columnIds.elementAt(i)).intValue());
            }
            tableAccess.fetchRow(row.getPageId(), row.getRowNumber(), triggerRow);
            // The pending update values of the given row are laid over it, so the trigger row has
            // the old values plus new ones for changed columns.
            copyUpdateValues(row, triggerRow, columnIds, false);
        }
        fireTriggers(bRowTriggerConstraint, triggerRow);
        // Values the triggers leave go back as update values for a stored row, as field values for
        // a new row. For a new row triggerRow is row itself, so this copies onto the same row.
        copyUpdateValues(triggerRow, row, columnIds, !stored);
        return triggerRow;
    }

    // Copies the update values of the columns from one row to the other, as the values of the
    // other (asValues) or as its update values.
    private static void copyUpdateValues(tableRow from, tableRow to, collxnVector columnIds,
                                         boolean asValues)
        throws dbexcpException
    {
        for (int i = 0; i < columnIds.size(); i++)
        {
            int columnId = ((Integer) columnIds.elementAt(i)).intValue();
            bufferRange value = from.getFieldUpdateValue(columnId);
            // A column without an update value is skipped and keeps what the target has.
            if (value != null && asValues)
            {
                to.addField(columnId, value);
            }
            else if (value != null)
            {
                to.setFieldUpdateValue(columnId, value);
            }
        }
    }

    // Fires the triggers (refTrigger) in order, the row standing as the row of this reference.
    private void fireTriggers(collxnVector triggers, tableRow triggerRow) throws dbexcpException
    {
        if (triggers == null)
        {
            return;
        }
        // While the triggers run, row, and so getRow, is the trigger row; the finally puts the own
        // row back even when a trigger throws. Statement triggers pass null and leave row as it
        // is.
        tableRow own = row;
        if (triggerRow != null)
        {
            row = triggerRow;
        }
        try
        {
            for (int i = 0; i < triggers.size(); i++)
            {
                ((refTrigger) triggers.elementAt(i)).fire(triggerRow);
            }
        }
        finally
        {
            row = own;
        }
    }

    public void setIndexPageId(int indexPageId)
    {
        this.indexPageId = indexPageId;
    }

    public void setIndexDef(defIndex indexDef)
    {
        this.indexDef = indexDef;
    }

    public tableAccess getTableAccess()
    {
        return tableAccess;
    }

    public tableRow getRow()
    {
        return row;
    }

    // Enumerates the refColumn objects of the columns this reference uses.
    public collxnIEnumerator getColumns()
    {
        return columnRefVector.elements();
    }

    // Returns the column reference of the column, creating and registering it when new.
    public refColumn getColumnRef(defColumn column) throws dbexcpException
    {
        // Keyed by the defColumn, so each column has one refColumn per table reference.
        refColumn columnRef = (refColumn) columnRefs.get(column);
        if (columnRef == null)
        {
            columnRef = new refColumn(column);
            columnRef.setTableRef(this);
            putColumnRef(column, columnRef);
        }
        return columnRef;
    }

    public void putColumnRef(defColumn column, refColumn columnRef)
    {
        // Listed only when the column is new to the map, so getColumns never lists a column twice
        // and keeps the order of first use.
        if (columnRefs.put(column, columnRef) == null)
        {
            columnRefVector.addElement(columnRef);
        }
    }

    // Makes sure the referenced table still exists and is usable.
    public void checkTableExistence() throws dbexcpException
    {
        checkTableExistence(true);
    }

    // With lockTable, the table lock of the access (in the lock mode set on it, if any) is
    // taken first, so the table cannot be dropped after the check. A table no longer in the catalog (or replaced
    // by another of the same name) leaves the definition cache and raises 15009.
    public void checkTableExistence(boolean lockTable) throws dbexcpException
    {
        // With no definition, or for a derived table, there is no catalog entry to check.
        if (tableDef == null || tableDef.isDerivedTable())
        {
            return;
        }
        // A lock mode of 0 takes no lock.
        if (lockTable && tableAccess != null && tableAccess.getTableLockMode() != 0)
        {
            tableAccess.getTableLock(tableAccess.getTableLockMode(),
                transxnManager.getTxnManager().getCurrentTransaction());
        }
        // The schema name may be null; it is used only in the error.
        String schemaName = getSchemaName() == null ? null : getSchemaName().getStringValue();
        String tableName = tableDef.getTableName().getTableName().getStringValue();
        syscatTables row = syscatStatic.getTable(tableDef.getSchemaId(), tableName);
        if (row == null || row.getTableId() != tableDef.getTableId())
        {
            // The stale definition leaves the cache before the error is raised, so a later lookup
            // does not find it there again.
            defCache.getDefCache().removeFromDefTableCache(tableDef.getSchemaId(),
                tableDef.getTableId());
            throw new dbexcpException(15009, new Object[] {schemaName, tableName});
        }
    }

    // Sets up the table access (and any exported table) of this reference.
    // The access is over the table's first page (its control page); it keeps every index of
    // the table up to date.
    public void setUpTableAccess() throws dbexcpException
    {
        tableAccess access = new tableAccess(tableDef.getFirstPage());
        // an update logs the whole row first, for UNISYNC UPDATE
        access.setReplicationFlag(true);
        setUpTableAccess(access);
        defDefaultIndexMapper mapper = new defDefaultIndexMapper();
        collxnIEnumerator indexes = tableDef.indexes();
        while (indexes.hasMoreElements())
        {
            mapper.addToIndexMap(this, (defIndex) indexes.nextElement(), false, false);
        }
    }

    // Uses the given table access for this reference; the reference and its accesses share
    // one row buffer.
    protected void setUpTableAccess(tableAccess access) throws dbexcpException
    {
        tableAccess = access;
        access.setRefTable(this);
        // The first access gives its row buffer to the reference; every later access is given that
        // same buffer, so all of them read into one row.
        if (row == null)
        {
            row = access.getRow();
        }
        else
        {
            access.setRow(row);
        }
    }

    // Adds every column of the definition to the columns used.
    protected void setupAllColumns() throws dbexcpException
    {
        collxnIEnumerator columns = tableDef.getColDef();
        while (columns.hasMoreElements())
        {
            getColumnRef((defColumn) columns.nextElement());
        }
    }

    public collxnIEnumerator elements() throws dbexcpException
    {
        return rows();
    }

    // Enumerates the rows of the table; each element is the row buffer of this reference,
    // filled with the row read. An index organized table keeps its rows in its primary index.
    public collxnIEnumerator rows() throws dbexcpException
    {
        if (tableDef.getTableOrgType() == 2)
        {
            return indexOrganizedRows();
        }
        return tableAccess.rows(row);
    }

    // Enumerates the rows of an index organized table through its primary index: each entry
    // gives the key columns, and its data the other columns, as tableIndexFieldMap writes them.
    private collxnIEnumerator indexOrganizedRows() throws dbexcpException
    {
        // An index set on this reference is used before the primary index.
        final defIndex index = (indexDef != null) ? indexDef : tableDef.getPrimaryIndex();
        final collxnIEnumerator keys = new tableIndexFieldMap(tableAccess.getPageId(), index,
            tableAccess, false).getIndex().elements(null);
        return new collxnIEnumerator()
        {
            public boolean hasMoreElements() throws dbexcpException
            {
                return keys.hasMoreElements();
            }

            public Object nextElement() throws dbexcpException
            {
                btreeKey key = (btreeKey) keys.nextElement();
                for (int i = 0; i < index.getNumberOfKeyColumns(); i++)
                {
                    // Key values are copied, so the row does not share the index entry's buffer.
                    row.setFieldValue(index.getKeyColumnId(i),
                        ((bufferRange) key.getKeyVector().elementAt(i)).makeCopy());
                }
                bufferInputStream data = new bufferInputStream(key.getData());
                for (int i = 0; i < index.getNumNonKeyCols(); i++)
                {
                    int length = index.getNonKeyColLen(i);
                    bufferRange value;
                    // Lengths 8, 4 and 2 are read as binary integers, any other fixed length as
                    // that many raw bytes; -1 marks a value with its own length prefix, whose
                    // format depends on the table type.
                    if (length == 8)
                        value = new dtNumber(data.getLong()).getBufferRange();
                    else if (length == 4)
                        value = new dtNumber(data.getInt()).getBufferRange();
                    else if (length == 2)
                        value = new dtNumber(data.getShort()).getBufferRange();
                    else if (length != -1)
                        value = data.getBuffer(length).makeCopy();
                    else if (tableDef.getTableType() == 2)
                        value = data.getBufferWithLength().makeCopy();
                    else
                        value = data.getBtreeBufferWithLength().makeCopy();
                    // the non-key columns of a primary index are counted from 1
                    row.setFieldValue(index.getNonKeyColumnId(i + 1), value);
                }
                // The same row buffer is returned for every entry; a caller that keeps a row must
                // copy it before the next call.
                return row;
            }

            public void releaseResources() throws dbexcpException
            {
                keys.releaseResources();
            }
        };
    }

    // Releases what the table access holds; the access stays set up for a later execution.
    public void releaseResources() throws dbexcpException
    {
        // Nothing to release before a table access has been set up.
        if (tableAccess != null)
        {
            tableAccess.releaseResources();
        }
    }
}
