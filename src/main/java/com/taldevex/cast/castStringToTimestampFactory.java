package com.taldevex.cast;

// Factory of the cast operator from string to timestamp.
public class castStringToTimestampFactory implements castIFactory
{
    public castBase makeNew()
    {
        // TIMESTAMP is type 93; the text must parse as a timestamp, else error 25206.
        return new castToDateTime(93);
    }
}
