package com.taldevex.jdbc;

import java.sql.Date;

// Holds the value of a date INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutDateWrapper
{
    private Date value;

    public jdbcInOutDateWrapper(Date value)
    {
        // Kept by reference, not copied.
        this.value = value;
    }

    public Date getValue()
    {
        return value;
    }

    public void setValue(Date value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Date.toString gives the yyyy-mm-dd form; null stays null rather than "null".
        return (this.value == null) ? null : this.value.toString();
    }
}
