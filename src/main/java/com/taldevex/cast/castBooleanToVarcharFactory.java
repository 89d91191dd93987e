package com.taldevex.cast;

// Factory of the cast operator from boolean to varchar.
public class castBooleanToVarcharFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This differs from the boolean-to-character factory only in the castToString argument.
        return new castToString(12);
    }
}
