package com.taldevex.cast;

// Factory of the cast operator from varchar to varchar.
public class castVarcharToVarcharFactory implements castIFactory
{
    public castBase makeNew()
    {
        return new castToString(12);
    }
}
