package com.taldevex.def;

import com.taldevex.parse.parseToken;

// Name of a schema object: schema name and object name.
public class defSchemaObjectName
{
    /**
     * Both names stay null until their setters are called.
     */
    private parseToken schemaName;
    private parseToken objectName;

    public defSchemaObjectName()
    {
    }

    public parseToken getSchemaName()
    {
        return schemaName;
    }

    public void setSchemaName(parseToken schemaName)
    {
        this.schemaName = schemaName;
    }

    public parseToken getObjectName()
    {
        return objectName;
    }

    public void setObjectName(parseToken objectName)
    {
        this.objectName = objectName;
    }
}
