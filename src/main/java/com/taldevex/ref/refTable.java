package com.taldevex.ref;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.parse.parseToken;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;

// Reference to a table from a statement: its name, its definition, the columns used and the
// access path to its rows.
public class refTable
{
    private defTableName defTableName;
    private defTable tableDef;
    private boolean tempTableFlag = false;
    private boolean nullInstantiatedTable = false;
    private int forcedJoinSequenceNum = 0;
    private tableAccess tableAccess;
    private tableRow row;
    private int indexPageId;
    private defIndex indexDef;
    private collxnVector bRowTriggerConstraint;
    private collxnVector aRowTriggerConstraint;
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
    public static refTable defineTempTable(int tempTableType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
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
        throw new UnsupportedOperationException("gap");
    }

    public void putColumnRef(defColumn column, refColumn columnRef)
    {
        if (columnRefs.put(column, columnRef) == null)
        {
            columnRefVector.addElement(columnRef);
        }
    }

    // Makes sure the referenced table still exists and is usable.
    public void checkTableExistence() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void checkTableExistence(boolean lockTable) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Sets up the table access (and any exported table) of this reference.
    public void setUpTableAccess() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Uses the given table access for this reference.
    protected void setUpTableAccess(tableAccess access) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Adds every column of the definition to the columns used.
    protected void setupAllColumns() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator elements() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator rows() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
