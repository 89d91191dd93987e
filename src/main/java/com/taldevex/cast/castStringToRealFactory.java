package com.taldevex.cast;

// Factory of the cast operator from string to real.
public class castStringToRealFactory implements castIFactory
{
    public castBase makeNew()
    {
        // REAL is type 7; the cast rounds the value to a float.
        return new castToNumber(7);
    }
}
