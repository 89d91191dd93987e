package com.taldevex.jdbc;

// Holds the value of a binary INOUT/OUT parameter of a Java routine; the routine may replace it.
public class jdbcInOutByteArrayWrapper
{
    private byte[] value;

    public jdbcInOutByteArrayWrapper(byte[] value)
    {
        // The array is kept by reference, so later changes to it by the caller show here.
        this.value = value;
    }

    public byte[] getValue()
    {
        return value;
    }

    public void setValue(byte[] value)
    {
        this.value = value;
    }

    /**
     * The text handed back as the parameter's output value.
     */
    public String toString()
    {
        // Bytes are decoded with the platform's default charset.
        return (this.value == null) ? null : new String(this.value);
    }
}
