package com.taldevex.jdbc;

// Holds the value of a character INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutStringWrapper
{
    private String value;

    public jdbcInOutStringWrapper(String value)
    {
        // Null and empty text are both kept as given.
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Returns the held string itself, so null stays null.
        return value;
    }
}
