package com.taldevex.cast;

// Factory of the cast operator from timestamp to string.
public class castTimestampToStringFactory implements castIFactory
{
    public castBase makeNew()
    {
        // With 0, CHAR or VARCHAR comes from the cast's result or target type.
        return new castToString(0);
    }
}
