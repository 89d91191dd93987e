package com.taldevex.cast;

// Factory of the cast operator from string to clob.
public class castStringToClobFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This returns the subclass whose result type is always 40.
        return new castStringToClob();
    }
}
