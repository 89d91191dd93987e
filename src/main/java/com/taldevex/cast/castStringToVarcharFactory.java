package com.taldevex.cast;

// Factory of the cast operator from string to varchar.
public class castStringToVarcharFactory implements castIFactory
{
    public castBase makeNew()
    {
        // VARCHAR is type 12, so the result is not padded with blanks.
        return new castToString(12);
    }
}
