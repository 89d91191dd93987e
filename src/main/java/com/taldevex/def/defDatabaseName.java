package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of a database.
public class defDatabaseName
{
    private parseToken databaseName;

    /**
     * This form leaves the name null.
     */
    public defDatabaseName()
    {
    }

    public defDatabaseName(parseToken databaseName)
    {
        this.databaseName = databaseName;
    }

    public parseToken getDatabaseName()
    {
        return databaseName;
    }
}
