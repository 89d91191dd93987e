package com.taldevex.syscat;

// One key column of an index: column id, sort type and position in the key.
public class syscatIxCol
{
    private short colId;
    private byte sortType;
    private short position;

    /**
     * Each column takes 5 bytes in the catalog buffer: a short id, a byte sort type and a short
     * position.
     */
    public syscatIxCol(short colId, byte sortType, short position)
    {
        this.colId = colId;
        this.sortType = sortType;
        this.position = position;
    }

    public short getColId()
    {
        return colId;
    }

    public byte getSortType()
    {
        return sortType;
    }

    public short getPosition()
    {
        return position;
    }
}
