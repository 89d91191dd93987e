package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of a table (schema and table name) with its correlation name.
public class defTableName extends defSchemaObjectName
{
    /**
     * Null until a correlation name is set.
     */
    private parseToken corName;

    public defTableName()
    {
    }

    /**
     * Only the schema is set here, and the table name is set later through setTableName.
     */
    public defTableName(parseToken schemaName)
    {
        setSchemaName(schemaName);
    }

    public parseToken getTableName()
    {
        return getObjectName();
    }

    public void setTableName(parseToken tableName)
    {
        setObjectName(tableName);
    }

    public parseToken getCorName()
    {
        return corName;
    }

    public void setCorName(parseToken corName)
    {
        this.corName = corName;
    }
}
