package com.taldevex.cast;

// Factory of the cast operator from string to time.
public class castStringToTimeFactory implements castIFactory
{
    public castBase makeNew()
    {
        // TIME is type 92; the text must parse as a time, else error 25206.
        return new castToDateTime(92);
    }
}
