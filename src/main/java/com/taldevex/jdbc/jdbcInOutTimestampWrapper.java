package com.taldevex.jdbc;

import java.sql.Timestamp;

// Holds the value of a timestamp INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutTimestampWrapper
{
    private Timestamp value;

    public jdbcInOutTimestampWrapper(Timestamp value)
    {
        // Kept by reference, not copied.
        this.value = value;
    }

    public Timestamp getValue()
    {
        return value;
    }

    public void setValue(Timestamp value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss with nanoseconds, trailing zeros trimmed;
        // null stays null.
        return (this.value == null) ? null : this.value.toString();
    }
}
