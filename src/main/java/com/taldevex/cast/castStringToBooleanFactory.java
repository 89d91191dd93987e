package com.taldevex.cast;

// Factory of the cast operator from string to boolean.
public class castStringToBooleanFactory implements castIFactory
{
    public castBase makeNew()
    {
        // The result always has type 16 and boolean storage precision.
        return new castStringToBoolean();
    }
}
