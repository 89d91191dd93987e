package com.taldevex.jdbc;

// Holds the value of an integer INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutIntWrapper
{
    private int value;

    // the text form of the SQL value, parsed as the routine argument would be; none (null or
    // empty: an OUT parameter given no value) leaves the initial value
    public jdbcInOutIntWrapper(String value)
    {
        // Only whole numbers from -2147483648 to 2147483647 parse; "1.5" or a larger value throws
        // NumberFormatException.
        this.value = (value == null || value.isEmpty()) ? 0 : Integer.parseInt(value);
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
        // Always decimal digits, never null.
        return String.valueOf(this.value);
    }
}
