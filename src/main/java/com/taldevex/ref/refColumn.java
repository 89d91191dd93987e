package com.taldevex.ref;

import com.taldevex.def.defColumn;

// Reference to a column definition from a table reference of a statement.
public class refColumn
{
    private defColumn refDefColumn;
    /**
     * Table reference the column belongs to; null until set, which refTable.getColumnRef does when
     * it creates the reference.
     */
    private refTable tableRef;

    public refColumn(defColumn refDefColumn)
    {
        this.refDefColumn = refDefColumn;
    }

    public defColumn getRefDefColumn()
    {
        return refDefColumn;
    }

    public refTable getTableRef()
    {
        return tableRef;
    }

    public void setTableRef(refTable tableRef)
    {
        this.tableRef = tableRef;
    }

    public int getColumnId()
    {
        return refDefColumn.getColumnId();
    }
}
