package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of a column, optionally qualified by a table (correlation) name.
public class defColumnName
{
    /**
     * Null when the name is unqualified, as for every column loaded from the catalog.
     */
    private parseToken tableName;
    private parseToken columnName;

    public defColumnName()
    {
    }

    public defColumnName(parseToken tableName, parseToken columnName)
    {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public defColumnName(parseToken tableName, String columnName)
    {
        this.tableName = tableName;
        // The plain string is wrapped in a new token.
        this.columnName = new parseToken(columnName);
    }

    public void addColumnName(parseToken columnName)
    {
        this.columnName = columnName;
    }

    public parseToken getColumnName()
    {
        return columnName;
    }

    public parseToken getTableName()
    {
        return tableName;
    }
}
