package com.taldevex.cast;

// Factory of the cast operator from clob to char/varchar.
public class castClobToStringFactory implements castIFactory
{
    public castBase makeNew()
    {
        // Unlike the other to-string factories, this one takes no type argument.
        return new castClobToString();
    }
}
