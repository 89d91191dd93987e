package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableRow;

import java.text.Collator;
import java.util.Locale;

// Column reference: built from a parsed column name, or from a resolved column reference.
// Once resolved, its data is a value of the column's declared type (SQL type, length, scale);
// evaluating it points that value at the column's field in the current row of its table
// reference.
public class expColumn extends expBase
{
    /**
     * The parsed name is null for a column built from a reference; the reference is null until the
     * column is resolved.
     */
    private defColumnName columnName;
    private refColumn columnRef;
    private boolean correlatedRefFlag = false;

    // Set when the column names the new (updated) value of a trigger row.
    private boolean updateValueFlag = false;

    // Set for a column named in ORDER BY that may name a select list item instead.
    private boolean orderByColumnExprFlag = false;

    public expColumn(defColumnName columnName)
    {
        this.columnName = columnName;
    }

    public expColumn(refColumn columnRef)
    {
        this.columnRef = columnRef;
        // A null reference leaves the column with no data until setDefAndTabRef is called.
        if (columnRef != null)
        {
            setData(makeColumnData(columnRef.getRefDefColumn(), columnRef.getTableRef()));
        }
    }

    public refColumn getColumnRef()
    {
        return columnRef;
    }

    public parseToken getColumnName()
    {
        if (columnName != null)
        {
            return columnName.getColumnName();
        }
        // Without a parsed name, the name comes from the referenced column's definition, so the
        // reference must be set.
        return columnRef.getRefDefColumn().getColumnName().getColumnName();
    }

    // The table (correlation) name qualifying the column, or null for an unqualified column;
    // a column made from a column reference is qualified by its table reference's name.
    public parseToken getTableName()
    {
        if (columnName != null)
        {
            return columnName.getTableName();
        }
        refTable table = columnRef.getTableRef();
        if (table == null)
        {
            return null;
        }
        // A correlation name, when the reference has one, is used in place of the table name.
        return (table.getCorName() != null) ? table.getCorName() : table.getTableName();
    }

    public int getColumnId()
    {
        // Only valid after resolution, since the reference is null before it.
        return columnRef.getColumnId();
    }

    // Binds the column to its definition in the given table reference and gives it a value of
    // the column's declared type.
    public void setDefAndTabRef(defColumn column, refTable table)
    {
        // The table reference's own column reference is reused when there is one, so columns of
        // one table reference share a refColumn that equals compares by identity; otherwise a new
        // one is made and registered.
        try
        {
            columnRef = table.getColumnRef(column);
        }
        catch (dbexcpException e)
        {
            columnRef = new refColumn(column);
            columnRef.setTableRef(table);
            table.putColumnRef(column, columnRef);
        }
        setData(makeColumnData(column, table));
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

    public boolean getUpdateValueFlag()
    {
        return updateValueFlag;
    }

    public boolean getOrderByColumnExprFlag()
    {
        return orderByColumnExprFlag;
    }

    public void setOrderByColumnExprFlag(boolean flag)
    {
        orderByColumnExprFlag = flag;
    }

    // A column changes from row to row.
    public boolean isConstant() throws dbexcpException
    {
        return false;
    }

    // Points the value at the column's field of the current row (the update value for a new
    // trigger row value, when there is one). A column that is not part of the row, or of a
    // table reference with no row (the target of an INSERT before its row is built) or with the
    // row of NULLs of an outer join, reads as null.
    public void evaluateExpression() throws dbexcpException
    {
        if (columnRef == null)
        {
            // Evaluating an unresolved column is an error, not a null value.
            throw new dbexcpException(25033, "unresolved column " + getColumnName());
        }
        refTable table = columnRef.getTableRef();
        tableRow row = (table == null) ? null : table.getRow();
        // The null-row test runs only when a row exists, and therefore only when a table reference
        // exists.
        if (row == null || table.isNullRow())
        {
            // The value keeps its type but points at no buffer, so it reads as null.
            getData().setBufferRange(null);
            return;
        }
        int columnId = columnRef.getColumnId();
        bufferRange value = null;
        // For the new value of a trigger row, a field with no update value falls back to its
        // current value.
        if (updateValueFlag)
        {
            value = row.getFieldUpdateValue(columnId);
        }
        if (value == null)
        {
            value = row.getFieldValue(columnId);
        }
        getData().setBufferRange(value);
    }

    // Two column expressions are equal when they reference the same column of the same table
    // reference.
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        // An unresolved column is equal only to itself.
        if (!(other instanceof expColumn) || columnRef == null)
        {
            return false;
        }
        expColumn column = (expColumn) other;
        // Equality goes by reference identity, not by name, and the old and new trigger values of
        // one column are not equal.
        return columnRef == column.columnRef && updateValueFlag == column.updateValueFlag;
    }

    public int hashCode()
    {
        // Consistent with equals: unresolved columns hash by identity, resolved ones by their
        // shared reference.
        return (columnRef == null) ? System.identityHashCode(this) : columnRef.hashCode();
    }

    public String toString()
    {
        parseToken name = getColumnName();
        // A column without a name prints as an empty string.
        return (name == null) ? "" : name.getStringValue();
    }

    // A null value of the column's declared type; character columns get the collator of the
    // table's locale, if it has one.
    private static dtInterface makeColumnData(defColumn column, refTable table)
    {
        dtInterface result = null;
        try
        {
            result = dtBase.generateDataForSQLDataType(column.getColumnType());
            if (result == null)
            {
                result = new dtString();
            }
            result.setSQLType(column.getColumnType());
            result.setDataFitInPage(true);
            result.setPrecision(column.getColumnLength());
            result.setScale(column.getColumnScale());
            result.setDeclaredScale(column.getColumnScale());
            result.setNull(true);
            // A collator is set only for character values of a table whose definition has a
            // locale.
            if (result.isCharacter() && table != null)
            {
                defTable tableDef = table.getTableDef();
                Locale locale = (tableDef == null) ? null : tableDef.getLocale();
                if (locale != null)
                {
                    result.setCollator(Collator.getInstance(locale));
                }
            }
        }
        catch (dbexcpException e)
        {
            // the constructors of the data types raise no error for a new null value
            throw new IllegalStateException(e.toString());
        }
        return result;
    }
}
