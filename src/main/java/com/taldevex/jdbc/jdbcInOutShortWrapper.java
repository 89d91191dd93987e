package com.taldevex.jdbc;

// Holds the value of a smallint INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutShortWrapper
{
    private short value;

    // the text form of the SQL value, parsed as the routine argument would be
    public jdbcInOutShortWrapper(String value)
    {
        this.value = Short.parseShort(value);
    }

    public short getValue()
    {
        return value;
    }

    public void setValue(short value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        return String.valueOf(this.value);
    }
}
