package com.taldevex.def;

import com.taldevex.exp.expColumn;
import com.taldevex.ref.refTable;

// Hashtable key of a column name within one table reference.
public class defColTabKey
{
    private String columnName;
    private refTable table;

    public defColTabKey(expColumn column, refTable table)
    {
        this.columnName = column.getColumnName().getStringValue();
        this.table = table;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof defColTabKey))
        {
            return false;
        }
        defColTabKey key = (defColTabKey) other;
        // Tables compare by identity, so one column name in two references of the same table (a
        // self join) gives two distinct keys.
        return key.table == table
            && (columnName == null ? key.columnName == null : columnName.equals(key.columnName));
    }

    public int hashCode()
    {
        // Agrees with equals: the table takes its identity hash because tables compare with ==.
        return (columnName == null ? 0 : columnName.hashCode()) ^ System.identityHashCode(table);
    }
}
