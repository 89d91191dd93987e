package com.taldevex.cast;

// Factory of the cast operator from big int to string.
public class castBigIntToStringFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This shares castToString(0) with the other number and date to-string factories.
        return new castToString(0);
    }
}
