package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

// Definition of a column: id, name, position, data type, nullability and default.
public class defColumn
{
    private int columnId;
    private defColumnName columnName;
    private int columnPosition;
    private int columnType;
    private int columnLength;
    private int columnScale;
    private boolean columnNullable;
    private parseToken columnDefault;

    public defColumn(defColumnName columnName)
    {
        this.columnName = columnName;
    }

    public defColumn(int columnId, defColumnName columnName, int columnPosition, int columnType,
                     int columnLength, int columnScale, boolean columnNullable,
                     parseToken columnDefault)
    {
        this.columnId = columnId;
        this.columnName = columnName;
        this.columnPosition = columnPosition;
        this.columnType = columnType;
        this.columnLength = columnLength;
        this.columnScale = columnScale;
        this.columnNullable = columnNullable;
        this.columnDefault = columnDefault;
    }

    // Resolves the column named by the expression in the given table from the catalog; false
    // when the table has no such column.
    public boolean getDefinition(expColumn column, refTable table) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnId()
    {
        return columnId;
    }

    public defColumnName getColumnName()
    {
        return columnName;
    }

    public int getColumnPosition()
    {
        return columnPosition;
    }

    public void addColumnPosition(int columnPosition)
    {
        this.columnPosition = columnPosition;
    }

    public int getColumnType()
    {
        return columnType;
    }

    public int getColumnLength()
    {
        return columnLength;
    }

    public int getColumnScale()
    {
        return columnScale;
    }

    // Takes type, length and scale from the data type.
    public void addColumnType(defDataType dataType)
    {
        this.columnType = dataType.getType();
        this.columnLength = dataType.getLength();
        this.columnScale = dataType.getScale();
    }

    public boolean isColumnNullable()
    {
        return columnNullable;
    }

    public void addColumnNullability(boolean columnNullable)
    {
        this.columnNullable = columnNullable;
    }

    public parseToken getColumnDefault()
    {
        return columnDefault;
    }

    public void addColumnDefaultValue(parseToken columnDefault)
    {
        this.columnDefault = columnDefault;
    }

    // Default value in the text form kept in the columns catalog.
    public String getColumnDefaultValue() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Number of bytes a value of this column takes in a stored row.
    public int getColumnStorageLength() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Whether both columns have the same type definition.
    public boolean isColTypeDefEquals(defColumn other)
    {
        return columnType == other.getColumnType()
            && columnLength == other.getColumnLength()
            && columnScale == other.getColumnScale();
    }

    // Whether this is an identity column.
    public boolean isIdentity() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Start value of an identity column, or null when the DDL gave none.
    public dtNumber getIdentityStart() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Increment of an identity column.
    public dtNumber getIdentityDelta() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
