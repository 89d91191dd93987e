package com.taldevex.jdbc;

// Holds the value of an integer INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutIntWrapper
{
    private int value;

    // the text form of the SQL value, parsed as the routine argument would be
    public jdbcInOutIntWrapper(String value)
    {
        this.value = Integer.parseInt(value);
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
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
