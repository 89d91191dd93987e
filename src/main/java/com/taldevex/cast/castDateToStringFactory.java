package com.taldevex.cast;

// Factory of the cast operator from date to string.
public class castDateToStringFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This uses the same castToString(0) as the numeric to-string factories.
        return new castToString(0);
    }
}
