package com.taldevex.exp;

// Column of the current row passed as an argument to a routine.
public class expCorrelation extends expBase
{
    private expColumn column;

    public expCorrelation(expColumn column)
    {
        this.column = column;
    }

    public int getSQLDataType()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getColumnOrdinalPosition()
    {
        throw new UnsupportedOperationException("gap");
    }
}
