package com.taldevex.def;

// SQL data type of a column or parameter: type code, length (precision) and scale.
public class defDataType
{
    private int type;
    private int length;
    private int scale;

    /**
     * Type, length and scale stay 0 until they are set.
     */
    public defDataType()
    {
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }
}
