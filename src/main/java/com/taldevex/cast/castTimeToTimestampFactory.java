package com.taldevex.cast;

// Factory of the cast operator from time to timestamp.
public class castTimeToTimestampFactory implements castIFactory
{
    public castBase makeNew()
    {
        // TIMESTAMP is 93; the time gets the current date and zero nanoseconds.
        return new castToDateTime(93);
    }
}
