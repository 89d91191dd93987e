package com.taldevex.jdbc;

import java.math.BigDecimal;

// Holds the value of a decimal INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutBigDecimalWrapper
{
    private BigDecimal value;

    // the text form of the SQL value, parsed as the routine argument would be; none (null or
    // empty: an OUT parameter given no value) leaves the initial value
    public jdbcInOutBigDecimalWrapper(String value)
    {
        // Text that is not a decimal number throws NumberFormatException; "1.50" keeps its scale
        // of 2.
        this.value = (value == null || value.isEmpty()) ? null : new BigDecimal(value);
    }

    public BigDecimal getValue()
    {
        return value;
    }

    public void setValue(BigDecimal value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // A null value gives null, not "null"; BigDecimal.toString may use exponent form, e.g.
        // "1E+3".
        return (this.value == null) ? null : this.value.toString();
    }
}
