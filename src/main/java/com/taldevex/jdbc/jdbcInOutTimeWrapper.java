package com.taldevex.jdbc;

import java.sql.Time;

// Holds the value of a time INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutTimeWrapper
{
    private Time value;

    public jdbcInOutTimeWrapper(Time value)
    {
        // Kept by reference, not copied.
        this.value = value;
    }

    public Time getValue()
    {
        return value;
    }

    public void setValue(Time value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Time.toString gives hh:mm:ss, without milliseconds; null stays null.
        return (this.value == null) ? null : this.value.toString();
    }
}
