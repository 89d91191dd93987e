package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of an index: schema name, name of its table (the object name) and index name.
public class defIndexName extends defSchemaObjectName
{
    /**
     * Null until setIndexName; the table name is held as the object name.
     */
    private parseToken indexName;

    public defIndexName()
    {
    }

    public parseToken getIndexName()
    {
        return indexName;
    }

    public void setIndexName(parseToken indexName)
    {
        this.indexName = indexName;
    }
}
