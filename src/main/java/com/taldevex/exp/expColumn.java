package com.taldevex.exp;

import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;

// Column reference: built from a parsed column name, or from a resolved column reference.
public class expColumn extends expBase
{
    private defColumnName columnName;
    private refColumn columnRef;
    private boolean correlatedRefFlag = false;

    // Set when the column names the new (updated) value of a trigger row.
    private boolean updateValueFlag = false;

    public expColumn(defColumnName columnName)
    {
        this.columnName = columnName;
    }

    public expColumn(refColumn columnRef)
    {
        this.columnRef = columnRef;
    }

    public refColumn getColumnRef()
    {
        return columnRef;
    }

    public parseToken getColumnName()
    {
        throw new UnsupportedOperationException("gap");
    }

    public parseToken getTableName()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setDefAndTabRef(defColumn column, refTable table)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getCorrelatedRefFlag()
    {
        return correlatedRefFlag;
    }

    public void setCorrelatedRefFlag(boolean flag)
    {
        correlatedRefFlag = flag;
    }

    public void setUpdateValueFlag(boolean flag)
    {
        updateValueFlag = flag;
    }

    public boolean getOrderByColumnExprFlag()
    {
        throw new UnsupportedOperationException("gap");
    }
}
