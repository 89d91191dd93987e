package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of a schema, with the name of its database.
public class defSchemaName
{
    /**
     * Both names are null when the no-argument constructor is used, until they are set.
     */
    private parseToken databaseName;
    private parseToken schemaName;

    public defSchemaName()
    {
    }

    public defSchemaName(parseToken databaseName, parseToken schemaName)
    {
        this.databaseName = databaseName;
        this.schemaName = schemaName;
    }

    public parseToken getSchemaName()
    {
        return schemaName;
    }

    public void setSchemaName(parseToken schemaName)
    {
        this.schemaName = schemaName;
    }

    public parseToken getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(parseToken databaseName)
    {
        this.databaseName = databaseName;
    }
}
