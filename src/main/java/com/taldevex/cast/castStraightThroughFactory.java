package com.taldevex.cast;

// Factory of the cast operator that passes the value through unchanged.
public class castStraightThroughFactory implements castIFactory
{
    public castBase makeNew()
    {
        // The result type is taken later from the result type or target type.
        return new castStraightThrough();
    }
}
