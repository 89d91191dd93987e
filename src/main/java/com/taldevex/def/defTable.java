package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatViews;
import java.util.Locale;

// Definition of a table: name, ids, columns, constraints and indexes.
public class defTable
{
    private defTableName tableName;
    /**
     * -1 until an id comes from the catalog or from setTableId.
     */
    private int tableId = -1;
    private int schemaId;
    private int schemaOwnerId;
    private int tableType;
    private int tableOrgType;
    private int firstPage;
    private int tablePageSizeInK;
    private int lobPageSizeInK;
    private int numberOfPages;
    private int numberOfRows;
    private int writeOpCounter;
    private short commitBehavior;
    private boolean derivedTable = false;
    private defView defView;
    private Locale locale;
    private collxnVector columnDefVector = new collxnVector();
    private collxnVector constraintDefVector = new collxnVector();
    private collxnVector indexDefVector = new collxnVector();
    /**
     * Keeps the indexes as loaded; setIndexDefVector replaces only indexDefVector, so this list
     * does not change.
     */
    private collxnVector origIndexDefVector = new collxnVector();

    public defTable()
    {
    }

    // Loads the definition of a table, by id, from the catalog; null when the schema has no
    // table with that id.
    public static defTable getDefTable(defSchema schema, int tableId) throws dbexcpException
    {
        int schemaId = schema.getSchemaId();
        defCache cache = defCache.getDefCache();
        // The cache is checked first; only a miss reads the catalog, and the loaded table is then
        // put into the cache.
        defTable table = cache.getDefTableFromCache(schemaId, tableId);
        if (table != null)
        {
            return table;
        }
        syscatTables row = syscatStatic.getTable(schemaId, tableId);
        if (row == null)
        {
            // A missing table is not cached, so every lookup of it reads the catalog again.
            return null;
        }
        table = loadDefTable(schema, row);
        cache.putIntoDefTableCache(schemaId, table);
        return table;
    }

    // Loads the definition of a table, by name, from the catalog; null when the schema has no
    // such table.
    public static defTable getDefTable(defSchema schema, parseToken tableName) throws dbexcpException
    {
        // Same as the three-argument form with useTableControl true.
        return getDefTable(schema, tableName, true);
    }

    // Loads the definition of a table, by name, from the catalog; useTableControl tells whether
    // table communication control may be set up for it (no table has such control here).
    public static defTable getDefTable(defSchema schema, parseToken tableName, boolean useTableControl)
        throws dbexcpException
    {
        int schemaId = schema.getSchemaId();
        String name = tableName.getStringValue();
        defCache cache = defCache.getDefCache();
        // On a miss the lookup is by schema id and name text, the name matched as the cache
        // compares it.
        defTable table = cache.getDefTableFromCache(schemaId, name);
        if (table != null)
        {
            return table;
        }
        syscatTables row = syscatStatic.getTable(schemaId, name);
        if (row == null)
        {
            return null;
        }
        table = loadDefTable(schema, row);
        cache.putIntoDefTableCache(schemaId, table);
        return table;
    }

    // Builds the definition from the catalog rows: the table row, its columns in position
    // order and its indexes, the primary index first (the others refer to it).
    private static defTable loadDefTable(defSchema schema, syscatTables row) throws dbexcpException
    {
        defTable table = new defTable();
        // The schema name is copied into a new token rather than shared with the schema.
        defTableName name = new defTableName(
            new parseToken(schema.getSchemaName().getSchemaName().getStringValue()));
        name.setTableName(new parseToken(row.getTableName()));
        table.tableName = name;
        table.tableId = row.getTableId();
        table.schemaId = schema.getSchemaId();
        table.schemaOwnerId = schema.getSchemaOwnerId();
        table.tableType = row.getTableType();
        table.tableOrgType = row.getTableOrgType();
        table.firstPage = row.getFirstPage();
        table.tablePageSizeInK = row.getPageSizeInK();
        table.lobPageSizeInK = row.getLobPageSizeInK();
        table.commitBehavior = row.getCommitBehavior();
        table.locale = schema.getLocale();

        // Columns come in position order, so columnDefVector keeps position order.
        collxnIEnumerator columns = syscatStatic.getColumnsByPos(table.tableId).elements();
        while (columns.hasMoreElements())
        {
            table.addColumnDefinition(loadDefColumn((syscatColumns) columns.nextElement()));
        }

        // Table type 3 also loads its view definition; a missing view row throws.
        if (table.tableType == 3)
        {
            table.loadView(row);
        }

        // Two passes: pass 0 takes the indexes of type 1 and pass 1 the rest. Catalog order [2, 1,
        // 2] becomes [1, 2, 2], with the others keeping their catalog order.
        collxnVector indexes = syscatStatic.getIndexes(table.tableId);
        for (int pass = 0; pass < 2; pass++)
        {
            for (int i = 0; i < indexes.size(); i++)
            {
                syscatIndexes index = (syscatIndexes) indexes.elementAt(i);
                // True when the two tests agree: type 1 on pass 0, any other type on pass 1.
                if ((index.getIndexType() == 1) == (pass == 0))
                {
                    defIndex def = new defIndex(index, table);
                    table.indexDefVector.addElement(def);
                    // The same defIndex object goes into both vectors.
                    table.origIndexDefVector.addElement(def);
                }
            }
        }
        return table;
    }

    // Column definition of a columns catalog row.
    static defColumn loadDefColumn(syscatColumns row) throws dbexcpException
    {
        parseToken defaultToken = null;
        String defValue = row.getDefValue();
        // No default text gives a null token, which is read as no default.
        if (defValue != null)
        {
            defaultToken = new parseToken(defValue);
            // NULL in any letter case becomes token type 127, which getColumnDefaultValue reads as
            // no default.
            if (defValue.equalsIgnoreCase("NULL"))
            {
                defaultToken.setType(127);
            }
        }
        defColumn column = new defColumn(row.getColumnId(),
            new defColumnName(null, row.getColumnName()), row.getPosition(),
            row.getColumnType(), row.getColumnLength(), row.getColumnScale(),
            syscatStatic.isSysColNullable(row), defaultToken);
        // Any nonzero flag marks identity; a missing start or delta stays null.
        if (row.getIdentity() != 0)
        {
            column.addIdentity(
                row.getIdentityStart() == null ? null : new dtNumber(row.getIdentityStart()),
                row.getIdentityDelta() == null ? null : new dtNumber(row.getIdentityDelta()));
        }
        return column;
    }

    // Loads the view definition of a view table row (the view id is its table id).
    private void loadView(syscatTables row) throws dbexcpException
    {
        // The view row is found by schema id and table id.
        syscatViews view = syscatStatic.getView(schemaId, tableId);
        if (view == null)
        {
            // Error 15038 carries the schema name and the table id as text.
            throw new dbexcpException(15038, new Object[] {
                tableName.getSchemaName().getStringValue(), Integer.toString(tableId)});
        }
        defView = new defView();
        defView.setViewText(view.getViewDefinition());
        defView.setIsUpdateable(view.getIsUpdateable() != 0);
        defView.setCheckOption(view.getCheckOption());
    }

    public defTableName getTableName()
    {
        return tableName;
    }

    public void addTableName(defTableName tableName)
    {
        this.tableName = tableName;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void setTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public int getSchemaId()
    {
        return schemaId;
    }

    public void setSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    public int getSchemaOwnerId()
    {
        return schemaOwnerId;
    }

    public int getTableType()
    {
        return tableType;
    }

    // 5 for a global temporary table, with the commit behavior (1 ON COMMIT DELETE ROWS, 2
    // ON COMMIT PRESERVE ROWS) of its rows.
    public void setTemporary(short commitBehavior)
    {
        // This overwrites any table type set before.
        this.tableType = 5;
        this.commitBehavior = commitBehavior;
    }

    public int getTableOrgType()
    {
        return tableOrgType;
    }

    public void addTableOrgType(short tableOrgType)
    {
        this.tableOrgType = tableOrgType;
    }

    public void addTableType(short tableType)
    {
        this.tableType = tableType;
    }

    public int getFirstPage()
    {
        return firstPage;
    }

    public int getTablePageSizeInK()
    {
        return tablePageSizeInK;
    }

    public int getLobPageSizeInK()
    {
        return lobPageSizeInK;
    }

    public void setNumberOfPages(int numberOfPages)
    {
        this.numberOfPages = numberOfPages;
    }

    public void setNumberOfRows(int numberOfRows)
    {
        this.numberOfRows = numberOfRows;
    }

    public void setWriteOpCounter(int writeOpCounter)
    {
        this.writeOpCounter = writeOpCounter;
    }

    // ON COMMIT behaviour of a global temporary table.
    public short getCommitBehavior()
    {
        return commitBehavior;
    }

    public boolean isDerivedTable()
    {
        return derivedTable;
    }

    // A derived table: the rows of a query of the FROM clause.
    public void setDerivedTable(boolean derivedTable)
    {
        this.derivedTable = derivedTable;
    }

    public defView getDefView()
    {
        return defView;
    }

    public void setDefView(defView defView)
    {
        this.defView = defView;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void addColumnDefinition(defColumn column)
    {
        columnDefVector.addElement(column);
    }

    public collxnVector getColumnDefVector()
    {
        return columnDefVector;
    }

    public collxnIEnumerator getColDef()
    {
        return columnDefVector.elements();
    }

    // Returns the column with this column id, or null.
    public defColumn getColDefOf(int columnId)
    {
        // Linear scan in list order; the first match wins.
        for (int i = 0; i < columnDefVector.size(); i++)
        {
            defColumn column = (defColumn) columnDefVector.elementAt(i);
            if (column.getColumnId() == columnId)
            {
                return column;
            }
        }
        return null;
    }

    // Returns the column with this name, or null.
    public defColumn getColDefOf(String columnName)
    {
        for (int i = 0; i < columnDefVector.size(); i++)
        {
            defColumn column = (defColumn) columnDefVector.elementAt(i);
            // Exact, case-sensitive match on the name text.
            if (column.getColumnName().getColumnName().getStringValue().equals(columnName))
            {
                return column;
            }
        }
        return null;
    }

    // Largest stored size of a row of this table.
    public int computeMaxRowSize() throws dbexcpException
    {
        // The sum of the column storage lengths; columns of 4, 10 and 20 bytes give 34.
        int size = 0;
        for (int i = 0; i < columnDefVector.size(); i++)
        {
            size += ((defColumn) columnDefVector.elementAt(i)).getColumnStorageLength();
        }
        return size;
    }

    public void addConstraintDefinition(defConstraint constraint)
    {
        constraintDefVector.addElement(constraint);
    }

    public collxnIEnumerator getConstraintsDef()
    {
        return constraintDefVector.elements();
    }

    public collxnIEnumerator indexes()
    {
        return indexDefVector.elements();
    }

    // Enumerates the index definitions as loaded, before any replacement by setIndexDefVector.
    public collxnIEnumerator indexesOrigDef()
    {
        return origIndexDefVector.elements();
    }

    public void setIndexDefVector(collxnVector indexDefVector)
    {
        // Only the current list changes; indexesOrigDef still gives the loaded indexes.
        this.indexDefVector = indexDefVector;
    }

    // Returns the primary index of the table, or null if it has none.
    public defIndex getPrimaryIndex()
    {
        // The first primary index in list order is returned; the loader puts type-1 indexes first.
        for (int i = 0; i < indexDefVector.size(); i++)
        {
            defIndex index = (defIndex) indexDefVector.elementAt(i);
            if (index.isPrimary())
            {
                return index;
            }
        }
        return null;
    }

    // Returns a unique index whose key columns are exactly these column ids, or null.
    public defIndex findMatchingUniqueIndex(int[] columnIds) throws dbexcpException
    {
        for (int i = 0; i < indexDefVector.size(); i++)
        {
            defIndex index = (defIndex) indexDefVector.elementAt(i);
            // Only unique indexes count, and the first match in list order is returned.
            if (index.isUnique() && index.isColMatches(columnIds))
            {
                return index;
            }
        }
        return null;
    }
}
