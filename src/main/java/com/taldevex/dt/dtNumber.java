package com.taldevex.dt;

import com.taldevex.dbexcp.dbexcpException;

// Numeric data type (exact and approximate numbers).
public class dtNumber extends dtBase
{
    public dtNumber()
    {
    }

    public dtNumber(String value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public dtNumber(int value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getBaseType()
    {
        return DT_BASE_NUMERIC;
    }

    public int getDisplaySize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public double doubleValue() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int intValue() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public long longValue() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public short shortValue() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Returns the value text cut to the given precision, or null when no cut is needed.
    public String truncateExcessPrecision(int precision) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public dtNumber truncateExcessScaleAndEnforcePrecision(int sqlType, int precision, int scale,
                                                           boolean deferErrors)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public String toString()
    {
        throw new UnsupportedOperationException("gap");
    }
}
