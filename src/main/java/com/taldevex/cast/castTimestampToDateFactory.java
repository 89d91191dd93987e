package com.taldevex.cast;

// Factory of the cast operator from timestamp to date.
public class castTimestampToDateFactory implements castIFactory
{
    public castBase makeNew()
    {
        // DATE is 91; the hour, minute, second and nanoseconds become zero.
        return new castToDateTime(91);
    }
}
