package com.taldevex.cast;

// Factory of the cast operator from date to timestamp.
public class castDateToTimestampFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This is the same class as castStringToDateFactory, which passes 91 instead.
        return new castToDateTime(93);
    }
}
