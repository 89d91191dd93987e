package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import java.util.Locale;

// Definition of a table: name, ids, columns, constraints and indexes.
public class defTable
{
    private defTableName tableName;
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
    private collxnVector origIndexDefVector = new collxnVector();

    public defTable()
    {
    }

    // Loads the definition of a table, by id, from the catalog.
    public static defTable getDefTable(defSchema schema, int tableId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Loads the definition of a table, by name, from the catalog.
    public static defTable getDefTable(defSchema schema, parseToken tableName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Loads the definition of a table, by name, from the catalog; useTableControl tells whether
    // table communication control may be set up for it.
    public static defTable getDefTable(defSchema schema, parseToken tableName, boolean useTableControl)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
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

    public int getSchemaOwnerId()
    {
        return schemaOwnerId;
    }

    public int getTableType()
    {
        return tableType;
    }

    public int getTableOrgType()
    {
        return tableOrgType;
    }

    public void addTableOrgType(short tableOrgType)
    {
        this.tableOrgType = tableOrgType;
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

    public defView getDefView()
    {
        return defView;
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
        throw new UnsupportedOperationException("gap");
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
        this.indexDefVector = indexDefVector;
    }

    // Returns the primary index of the table, or null if it has none.
    public defIndex getPrimaryIndex()
    {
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
        throw new UnsupportedOperationException("gap");
    }
}
