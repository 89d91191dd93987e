package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expColumn;
import com.taldevex.lob.lobField;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlFamilyType;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;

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
    private boolean identity = false;
    private dtNumber identityStart;
    private dtNumber identityDelta;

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
        // The name text is compared exactly, with no case folding, against the table's columns.
        String name = column.getColumnName().getStringValue();
        // A column already in the table definition wins; the catalog is read only when it is
        // missing there.
        defColumn found = table.getTableDef().getColDefOf(name);
        if (found == null)
        {
            // a column the table has in the catalog (ALTER TABLE names one of the table's own)
            syscatColumns row = syscatStatic.getColumn(table.getTableDef().getTableId(), name);
            if (row == null)
            {
                // On a miss this object keeps all its previous values.
                return false;
            }
            // Built the same way as the columns defTable loads, so identity and a NULL default
            // carry over.
            found = defTable.loadDefColumn(row);
        }
        // Every field is replaced by the found column's, the name included, so a name given to the
        // constructor is lost.
        this.columnId = found.columnId;
        this.columnName = found.columnName;
        this.columnPosition = found.columnPosition;
        this.columnType = found.columnType;
        this.columnLength = found.columnLength;
        this.columnScale = found.columnScale;
        this.columnNullable = found.columnNullable;
        this.columnDefault = found.columnDefault;
        this.identity = found.identity;
        this.identityStart = found.identityStart;
        this.identityDelta = found.identityDelta;
        return true;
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
        // Replaces the position, as the other add methods replace their values.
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
    // No default, or the NULL keyword (token type 127), is kept as "NULL"; any other default
    // as its token text.
    public String getColumnDefaultValue() throws dbexcpException
    {
        // A token with no text also counts as no default.
        if (columnDefault == null || columnDefault.getType() == 127
            || columnDefault.getStringValue() == null)
        {
            return "NULL";
        }
        return columnDefault.getStringValue();
    }

    // Number of bytes a value of this column takes in a stored row.
    // Numbers take their stored decimal form, character and binary values their length, a
    // LOB the field that locates it.
    public int getColumnStorageLength() throws dbexcpException
    {
        // Any family not listed falls to the default branch.
        switch (sqlFamilyType.getFamily(columnType))
        {
        case 2:
        case 3:
            // The size depends on the numeric type and its precision, which is the declared length
            // here.
            return dtNumber.getStorageLength(columnType, columnLength);
        case 4:
            // Type 91 takes the date length, 92 the time length, and any other type of family 4
            // the timestamp length.
            return (columnType == 91) ? dtConstants.DT_DATE_LENGTH
                : (columnType == 92) ? dtConstants.DT_TIME_LENGTH : dtConstants.DT_TIMESTAMP_LENGTH;
        case 5:
            return dtConstants.DT_BOOLEAN_STORAGE_LENGTH;
        default:
            // Types 30 and 40 take lobField.sizeOf() bytes whatever their declared length; a type
            // 12 column of length 50 takes 50.
            return (columnType == 30 || columnType == 40) ? lobField.sizeOf() : columnLength;
        }
    }

    // Whether both columns have the same type definition.
    public boolean isColTypeDefEquals(defColumn other)
    {
        // Nullability, default and identity are not compared.
        return columnType == other.getColumnType()
            && columnLength == other.getColumnLength()
            && columnScale == other.getColumnScale();
    }

    // Whether this is an identity column.
    // Identity columns are marked by addIdentity, or carry the default token IDENTITY or
    // IDENTITY(start,increment) that the parser builds (no literal: its type is 0).
    public boolean isIdentity() throws dbexcpException
    {
        // startsWith is case-sensitive, so only the upper-case form is taken.
        return identity
            || (columnDefault != null && columnDefault.getType() == 0
                && columnDefault.getStringValue() != null
                && columnDefault.getStringValue().startsWith("IDENTITY"));
    }

    // Marks an identity column; start and delta are null when the DDL gave none.
    public void addIdentity(dtNumber identityStart, dtNumber identityDelta)
    {
        // Nothing in this class clears the mark once it is set.
        this.identity = true;
        this.identityStart = identityStart;
        this.identityDelta = identityDelta;
    }

    // Start value of an identity column, or null when the DDL gave none.
    public dtNumber getIdentityStart() throws dbexcpException
    {
        return identityStart;
    }

    // Increment of an identity column, or null when the DDL gave none.
    public dtNumber getIdentityDelta() throws dbexcpException
    {
        return identityDelta;
    }
}
