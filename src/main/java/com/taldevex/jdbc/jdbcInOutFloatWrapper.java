package com.taldevex.jdbc;

// Holds the value of a real INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutFloatWrapper
{
    private float value;

    // the text form of the SQL value, parsed as the routine argument would be
    public jdbcInOutFloatWrapper(String value)
    {
        this.value = Float.parseFloat(value);
    }

    public float getValue()
    {
        return value;
    }

    public void setValue(float value)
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
