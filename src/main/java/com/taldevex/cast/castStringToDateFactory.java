package com.taldevex.cast;

// Factory of the cast operator from string to date.
public class castStringToDateFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This is the same class as castDateToTimestampFactory, which passes 93 instead.
        return new castToDateTime(91);
    }
}
