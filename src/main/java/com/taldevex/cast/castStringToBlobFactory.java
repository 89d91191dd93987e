package com.taldevex.cast;

// Factory of the cast operator from string to blob.
public class castStringToBlobFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This returns the subclass whose result type is always 30.
        return new castStringToBlob();
    }
}
