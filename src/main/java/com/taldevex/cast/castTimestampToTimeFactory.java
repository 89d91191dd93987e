package com.taldevex.cast;

// Factory of the cast operator from timestamp to time.
public class castTimestampToTimeFactory implements castIFactory
{
    public castBase makeNew()
    {
        // TIME is 92; the date fields and nanoseconds become zero.
        return new castToDateTime(92);
    }
}
