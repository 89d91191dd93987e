package com.taldevex.cast;

// Factory of the cast operator from string to numeric.
public class castStringToNumericFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This is the same castToNumber class; only the type argument differs per factory.
        return new castToNumber(2);
    }
}
