package com.taldevex.cast;

// Factory of the cast operator from numeric to string.
public class castNumericToStringFactory implements castIFactory
{
    public castBase makeNew()
    {
        // The argument 0 matches every other number to-string factory.
        return new castToString(0);
    }
}
