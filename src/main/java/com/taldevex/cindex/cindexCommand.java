package com.taldevex.cindex;

import com.taldevex.btree.btreeCreate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.def.defDefaultIndexMapper;
import com.taldevex.def.defIndex;
import com.taldevex.def.defIndexName;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// CREATE INDEX command.
//
// The index gets a catalog row (index type 1 primary, 2 unique, 4 not unique; organization 11,
// a B-tree whose entries are the key columns and the row pointer) and a new B-tree; the rows
// the table already holds are entered into it, a unique index refusing duplicate keys.
public class cindexCommand extends commandDDL
{
    // Set when the index is built again to repair a table.
    private boolean fixFlag;

    private defIndexName indexName;
    private int indexType = 4;
    private int indexPageSize;
    // set for the index of a PRIMARY KEY or UNIQUE constraint
    private boolean fromConstraint;
    private collxnVector columns = new collxnVector();
    private collxnVector descending = new collxnVector();

    public void execute() throws dbexcpException
    {
        transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
        walLSN lsn = txn.setStmtBeginLSN();
        try
        {
            String schemaName = schemaNameOf(indexName.getSchemaName());
            String tableName = indexName.getObjectName().getStringValue();
            String name = indexName.getIndexName().getStringValue();

            syscatTables table = syscatStatic.getTable(schemaName, tableName);
            if (table == null)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpTableNotFound,
                    new Object[] {schemaName, tableName});
            }
            if (table.getTableType() == 3)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpViewNotAllowed);
            }
            if (table.getTableType() == 5)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpTempTableNotAllowed,
                    new Object[] {schemaName, tableName});
            }
            int tableId = table.getTableId();
            if (!fixFlag)
            {
                syscatStatic.checkForCreateOrDropPriv(schemaName, tableName, true);
            }
            syscatIndexes existing = syscatStatic.getIndex(tableId, name);
            if (existing != null && fixFlag)
            {
                rebuild(table, existing, txn);
                return;
            }
            if (existing != null)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIndexExists);
            }

            syscatIxColList keyColumns = new syscatIxColList();
            for (short i = 0; i < columns.size(); i++)
            {
                String column = (String) columns.elementAt(i);
                int columnId = syscatStatic.getColumnId(tableId, column);
                if (columnId < 0)
                {
                    throw new dbexcpException(15004, new Object[] {column, ""});
                }
                keyColumns.addIxCol((short) columnId,
                    ((Boolean) descending.elementAt(i)).booleanValue() ? (byte) 0 : (byte) 1, i);
            }
            if (!fromConstraint && isDuplicateCheck(table.getSchemaId(), tableId, keyColumns,
                indexType, false) != null)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpSimilarIndexExists);
            }

            btreeCreate btree = new btreeCreate(false);
            btree.create(columns.size(), 0);
            int id = syscatHeaderPageStatic.incrementNextSystemCatalogId();
            syscatIndexes index = new syscatIndexes();
            index.putTableId(tableId);
            index.putIndexName(name);
            index.putIndexId(id);
            index.putIndexType(indexType);
            index.putIndexOrgType(11);
            index.putIndexPageSize(indexPageSize);
            index.putFirstPage(btree.getPageId());
            index.putColListBuf(keyColumns.constructBuf());
            if (!index.insertRow())
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIndexExists);
            }
            defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), tableId);
            enterRows(table, id, txn);
            defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), tableId);
            txn.setAlterFlag(true);
        }
        catch (dbexcpException e)
        {
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    // Enters the rows of the table into the new index, through an access that keeps only it.
    private void enterRows(syscatTables table, int indexId, transxnBase txn) throws dbexcpException
    {
        refTable ref = defBase.constructRefTable(table.getSchemaId(), table.getTableId());
        ref.setUpTableAccess();
        ref.getTableAccess().getTableLock((byte) 6, txn);
        collxnIEnumerator indexes = ref.getTableDef().indexes();
        while (indexes.hasMoreElements())
        {
            defIndex index = (defIndex) indexes.nextElement();
            if (index.getIndexId() == indexId)
            {
                new defDefaultIndexMapper().addToIndexMap(ref, index, false, true);
            }
        }
        collxnIEnumerator rows = ref.rows();
        tableRow row = ref.getRow();
        collxnIEnumerator cols = ref.getTableDef().getColDef();
        while (cols.hasMoreElements())
        {
            row.addField(((defColumn) cols.nextElement()).getColumnId());
        }
        try
        {
            while (rows.hasMoreElements())
            {
                rows.nextElement();
                ref.getTableAccess().getIndexMap().updateRow(row, txn);
            }
        }
        finally
        {
            rows.releaseResources();
            ref.releaseResources();
        }
    }

    // The index built anew over the rows the table holds now: a new B-tree, which its catalog
    // row names, the old B-tree dropped.
    private void rebuild(syscatTables table, syscatIndexes index, transxnBase txn)
        throws dbexcpException
    {
        btreeCreate btree = new btreeCreate(false);
        btree.create(columns.size(), 0);
        new btreeCreate(index.getFirstPage()).drop();
        index.putFirstPage(btree.getPageId());
        index.updateRow();
        defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), table.getTableId());
        enterRows(table, index.getIndexId(), txn);
        defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), table.getTableId());
        txn.setAlterFlag(true);
    }

    public void setFixFlag()
    {
        fixFlag = true;
    }

    public void setIndexName(defIndexName indexName)
    {
        this.indexName = indexName;
    }

    // 1 primary, 2 unique, 4 not unique.
    public void setIndexType(int indexType)
    {
        this.indexType = indexType;
    }

    public void setIndexPageSize(int indexPageSize)
    {
        this.indexPageSize = indexPageSize;
    }

    public void setFromConstraint()
    {
        fromConstraint = true;
    }

    public void addColumn(String column, boolean desc)
    {
        columns.addElement(column);
        descending.addElement(Boolean.valueOf(desc));
    }

    // Returns the name of an existing index of the table on the same columns, or null if none.
    // With the flag, only an index of the given type, or a unique one that is not primary, counts:
    // it is the index a new constraint index replaces.
    public static String isDuplicateCheck(int schemaId, int tableId, syscatIxColList columns,
                                          int indexType, boolean flag) throws dbexcpException
    {
        collxnIEnumerator e = syscatStatic.getIndexes(tableId).elements();
        while (e.hasMoreElements())
        {
            syscatIndexes index = (syscatIndexes) e.nextElement();
            syscatIxColList list = new syscatIxColList();
            list.extractData(index.getColListBuf());
            if (list.size() != columns.size())
            {
                continue;
            }
            boolean same = true;
            for (int i = 0; i < list.size() && same; i++)
            {
                same = list.getIndexColumn(i).getColId() == columns.getIndexColumn(i).getColId()
                    && list.getIndexColumn(i).getSortType() == columns.getIndexColumn(i).getSortType();
            }
            if (same && (!flag || index.getIndexType() != 1))
            {
                return index.getIndexName();
            }
        }
        return null;
    }
}
