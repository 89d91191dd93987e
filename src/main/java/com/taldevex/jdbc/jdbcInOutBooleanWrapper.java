package com.taldevex.jdbc;

// Holds the value of a boolean INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutBooleanWrapper
{
    private boolean value;

    // the text form of the SQL value, parsed as the routine argument would be
    public jdbcInOutBooleanWrapper(String value)
    {
        // Only "true", in any case, gives true; null, empty or other text gives false and never
        // throws.
        this.value = Boolean.valueOf(value).booleanValue();
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Always "true" or "false", never null.
        return String.valueOf(this.value);
    }
}
