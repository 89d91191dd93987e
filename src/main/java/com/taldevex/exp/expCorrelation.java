package com.taldevex.exp;

// Column of the current row passed as an argument to a routine.
public class expCorrelation extends expBase
{
    private expColumn column;

    /**
     * The column must be resolved before either getter is called.
     */
    public expCorrelation(expColumn column)
    {
        this.column = column;
    }

    // Declared SQL type of the column.
    public int getSQLDataType()
    {
        // Read from the column's data, which exists only once the column has been resolved.
        return column.getData().getSQLType();
    }

    // Position of the column's value in a table row: its column id, as tableRow.getFieldValue
    // takes it.
    public int getColumnOrdinalPosition()
    {
        return column.getColumnId();
    }
}
