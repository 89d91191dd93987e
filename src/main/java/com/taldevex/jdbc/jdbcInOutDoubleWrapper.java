package com.taldevex.jdbc;

// Holds the value of a double/float INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutDoubleWrapper
{
    private double value;

    // the text form of the SQL value, parsed as the routine argument would be; none (null or
    // empty: an OUT parameter given no value) leaves the initial value
    public jdbcInOutDoubleWrapper(String value)
    {
        // Other text, such as "abc", throws NumberFormatException; "1e3" parses to 1000.0.
        this.value = (value == null || value.isEmpty()) ? 0 : Double.parseDouble(value);
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Very large or small values come back in exponent form, e.g. "1.0E10".
        return String.valueOf(this.value);
    }
}
