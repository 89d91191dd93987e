package com.taldevex.cindex;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeRootPage;
import com.taldevex.btree.btreeSortedCreate;
import com.taldevex.btree.btreeStatic;
import com.taldevex.cache.cacheManager;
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
import com.taldevex.sort.sortISpecification;
import com.taldevex.sort.sortQuickExternal;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableIndexFieldMap;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

// CREATE INDEX command.
//
// The index gets a catalog row (index type 1 primary, 2 unique, 4 not unique; organization 11,
// a B-tree whose entries are the key columns and the row pointer) and a new B-tree; when the
// table holds rows, their keys are sorted and fill a B-tree built by btreeSortedCreate in its
// place, a unique index refusing duplicate keys.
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
        // The statement start is marked so that any dbexcpException rolls back this command's
        // catalog rows and pages.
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
            // A repair rebuild skips the privilege check.
            if (!fixFlag)
            {
                syscatStatic.checkForCreateOrDropPriv(schemaName, tableName, true);
            }
            syscatIndexes existing = syscatStatic.getIndex(tableId, name);
            // With fixFlag, an existing index is rebuilt in place; a missing one is created as
            // usual.
            if (existing != null && fixFlag)
            {
                rebuild(table, existing, new Object[] {schemaName, tableName, name}, txn);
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
                // Sort type 0 marks a descending column and 1 an ascending one; i is the column's
                // position in the key.
                keyColumns.addIxCol((short) columnId,
                    ((Boolean) descending.elementAt(i)).booleanValue() ? (byte) 0 : (byte) 1, i);
            }
            // Constraint indexes skip this check. Any other index may not repeat the columns and
            // sort orders of an existing index, whatever that index's type.
            if (!fromConstraint && isDuplicateCheck(table.getSchemaId(), tableId, keyColumns,
                indexType, false) != null)
            {
                throw new dbexcpException(dbexcpConstants.dbexcpSimilarIndexExists);
            }

            // An empty B-tree is created first so the catalog row has a first page before any rows
            // are read.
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
            // A refused insert is reported as an index that already exists.
            if (!index.insertRow())
            {
                throw new dbexcpException(dbexcpConstants.dbexcpIndexExists);
            }
            // The cached definition is dropped so that enterRows builds the table definition with
            // the new index in it.
            defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), tableId);
            int sorted = enterRows(table, id, new Object[] {schemaName, tableName, name}, txn);
            if (sorted != 0)
            {
                // the sorted btree replaces the empty one
                index = syscatStatic.getIndex(tableId, name);
                // The empty B-tree is dropped only once the sorted one exists.
                btree.drop();
                index.putFirstPage(sorted);
                index.updateRow();
            }
            // The cache is dropped again so later users see the new first page.
            defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), tableId);
            txn.setAlterFlag(true);
        }
        catch (dbexcpException e)
        {
            // Any failure rolls back to the statement start, undoing the catalog row and B-tree
            // pages.
            txn.rollbackTo(lsn);
            throw e;
        }
    }

    // Sorts the keys of the rows of the table, built through an access that keeps only the new
    // index, and fills a new btree with them from the leaves up. Returns its control page id, 0
    // when the table has no rows. names: schema, table and index name.
    private int enterRows(syscatTables table, int indexId, Object[] names, transxnBase txn)
        throws dbexcpException
    {
        refTable ref = defBase.constructRefTable(table.getSchemaId(), table.getTableId());
        ref.setUpTableAccess();
        ref.getTableAccess().getTableLock((byte) 6, txn);
        defIndex def = null;
        tableIndexFieldMap fieldMap = null;
        collxnIEnumerator indexes = ref.getTableDef().indexes();
        // Only the new index gets a field map, so keys are built for it alone.
        while (indexes.hasMoreElements())
        {
            defIndex index = (defIndex) indexes.nextElement();
            if (index.getIndexId() == indexId)
            {
                def = index;
                fieldMap = new defDefaultIndexMapper().addToIndexMap(ref, index, false, true);
            }
        }
        collxnIEnumerator rows = ref.rows();
        tableRow row = ref.getRow();
        // Every column is added to the row, so any key column can be read.
        collxnIEnumerator cols = ref.getTableDef().getColDef();
        while (cols.hasMoreElements())
        {
            row.addField(((defColumn) cols.nextElement()).getColumnId());
        }
        // The sorter is sized by the table's row count.
        sortISpecification sort = sortQuickExternal.setupExprListSorter(columns, 0,
            ref.getTableAccess().getRowCount());
        try
        {
            while (rows.hasMoreElements())
            {
                rows.nextElement();
                sort.sortAddKey(fieldMap.buildInsertKey(row));
            }
            sort.sortGo();
            btreeKey first = sort.sortGetNextKey();
            // No first key means the table has no rows; returning 0 tells the caller to keep the
            // empty B-tree.
            return (first == null) ? 0 : buildSorted(def, first, sort, names);
        }
        finally
        {
            // The sorter, cursor and table access are released whether the build succeeds or
            // fails.
            sort.sortRelease();
            rows.releaseResources();
            ref.releaseResources();
        }
    }

    // Adds the sorted keys to a btreeSortedCreate: keys too long for a page and, in a unique
    // index, equal keys that are not null are refused as an insert refuses them; the control page
    // gets the counts of distinct key prefixes an insert keeps.
    private int buildSorted(defIndex def, btreeKey key, sortISpecification sort, Object[] names)
        throws dbexcpException
    {
        int n = columns.size();
        // trailing is the number of primary key columns in the key. Uniqueness is judged on the
        // columns before them.
        int trailing = def.getNumPkeyColsInIndexKey();
        int[] distinct = new int[n];
        boolean mediaNotNew = !cacheManager.getCacheManager().isNewMedia();
        btreeRootPage root = btreeStatic.getRootPage(def.getRootPageId());
        btreeSortedCreate tree = null;
        try
        {
            tree = new btreeSortedCreate(0, false);
            for (btreeKey prev = null; key != null; prev = key, key = sort.sortGetNextKey())
            {
                // Key size is checked before the key is added, so an oversized key fails as an
                // insert would.
                root.validateKeySize(key);
                // depth is the 1-based position of the first column where this key differs from
                // the previous one. The first key counts as differing at column 1.
                int depth = (prev == null) ? 1 : key.compareToAndIndex(prev, mediaNotNew);
                // Example: two key columns plus one trailing column give a size of 3. Keys equal
                // in their first two columns give a depth of 3 or more and are refused.
                if ((indexType == 1 || indexType == 2) && depth >= key.size() + 1 - trailing
                    && !key.isNull(trailing))
                {
                    throw new dbexcpException(25222, new Object[] {names[2], names[1]});
                }
                // A key that first differs at column depth adds one to every count from there on.
                // Keys (1,a), (1,b), (2,a) give counts 2 and 3.
                for (int i = depth - 1; i < n; i++)
                {
                    distinct[i]++;
                }
                tree.addKey(key);
            }
            tree.endSortedKeyCreate();
            btreeControlPage cp = tree.getControlPage();
            // prepareForModify must come before the setters, and releasePage after them.
            cp.prepareForModify();
            cp.setSFColCount(n);
            cp.setTypeColCount(n);
            cp.setSortTypeColCount(n);
            for (int i = 0; i < n; i++)
            {
                cp.setSF(distinct[i], i);
                cp.setType(0, i);
                cp.setSortType(1, i);
            }
            cp.releasePage();
            return tree.getControlPageId();
        }
        catch (dbexcpException e)
        {
            // Error 10066 is raised again with the schema, table and index names as its arguments.
            throw (e.getErrorCode() == 10066) ? new dbexcpException(10066, names) : e;
        }
        finally
        {
            // The root page and the tree are released on every path.
            root.releasePage();
            if (tree != null)
            {
                tree.releaseResources();
            }
        }
    }

    // The index built anew over the rows the table holds now: its catalog row names a B-tree
    // sorted from the rows (an empty one for an empty table), the old B-tree dropped.
    private void rebuild(syscatTables table, syscatIndexes index, Object[] names, transxnBase txn)
        throws dbexcpException
    {
        // The cache is dropped first so that enterRows finds the index in the table definition.
        defCache.getDefCache().removeFromDefTableCache(table.getSchemaId(), table.getTableId());
        int first = enterRows(table, index.getIndexId(), names, txn);
        // For an empty table, a new empty B-tree is made so the catalog row still names one.
        if (first == 0)
        {
            btreeCreate btree = new btreeCreate(false);
            btree.create(columns.size(), 0);
            first = btree.getPageId();
        }
        // The old B-tree is dropped only after the new one exists.
        new btreeCreate(index.getFirstPage()).drop();
        index.putFirstPage(first);
        index.updateRow();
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
            // Column count, column ids and sort types must match position by position; names and
            // index types are not compared.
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
            // With the flag set, a primary index never counts as a match.
            if (same && (!flag || index.getIndexType() != 1))
            {
                return index.getIndexName();
            }
        }
        return null;
    }
}
