package com.taldevex.api;

// Description of one result column.
public class apiResultMetaData
{
    /**
     * Every field starts as null, 0 or false until its setter runs; nothing here checks that
     * names, type and sizes agree.
     */
    private String databaseName;
    private String schemaName;
    private String tableName;
    /**
     * Name and label are kept apart; setting a label leaves the name unchanged, and getColumnName
     * returns only the name.
     */
    private String columnName;
    private String columnLabel;
    private int columnPosition;
    /**
     * The type is kept both as a number and by name; setting one does not change the other, so a
     * producer sets both.
     */
    private int columnType;
    private String columnTypeName;
    private String columnClassName;
    /**
     * Scale and precision are stored as given; nothing keeps the scale within the precision.
     */
    private int columnScale;
    private int columnPrecision;
    private int columnDisplaySize;
    /**
     * Nullability is stored as the int given, with no check of its range.
     */
    private int columnNullable;
    private boolean columnSigned;
    private boolean columnAutoIncrement;

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public void setColumnLabel(String columnLabel)
    {
        this.columnLabel = columnLabel;
    }

    public void setColumnPosition(int columnPosition)
    {
        this.columnPosition = columnPosition;
    }

    public void setColumnType(int columnType)
    {
        this.columnType = columnType;
    }

    public void setColumnTypeName(String columnTypeName)
    {
        this.columnTypeName = columnTypeName;
    }

    public void setColumnClassName(String columnClassName)
    {
        this.columnClassName = columnClassName;
    }

    public void setColumnScale(int columnScale)
    {
        this.columnScale = columnScale;
    }

    public void setColumnPrecision(int columnPrecision)
    {
        this.columnPrecision = columnPrecision;
    }

    public void setColumnDisplaySize(int columnDisplaySize)
    {
        this.columnDisplaySize = columnDisplaySize;
    }

    public void setColumnNullable(int columnNullable)
    {
        this.columnNullable = columnNullable;
    }

    public void setColumnSigned(boolean columnSigned)
    {
        this.columnSigned = columnSigned;
    }

    public void setColumnAutoIncrement(boolean columnAutoIncrement)
    {
        this.columnAutoIncrement = columnAutoIncrement;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getColumnLabel()
    {
        return columnLabel;
    }

    public int getColumnPosition()
    {
        return columnPosition;
    }

    public int getColumnType()
    {
        return columnType;
    }

    public String getColumnTypeName()
    {
        return columnTypeName;
    }

    public String getColumnClassName()
    {
        return columnClassName;
    }

    public int getColumnScale()
    {
        return columnScale;
    }

    public int getColumnPrecision()
    {
        return columnPrecision;
    }

    public int getColumnDisplaySize()
    {
        return columnDisplaySize;
    }

    public int getColumnNullable()
    {
        return columnNullable;
    }

    public boolean isColumnSigned()
    {
        return columnSigned;
    }

    public boolean isColumnAutoIncrement()
    {
        return columnAutoIncrement;
    }
}
