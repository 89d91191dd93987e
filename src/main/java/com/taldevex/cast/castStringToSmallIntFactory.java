package com.taldevex.cast;

// Factory of the cast operator from string to small int.
public class castStringToSmallIntFactory implements castIFactory
{
    public castBase makeNew()
    {
        // SMALLINT is type 5; any fraction is dropped and the value must fit.
        return new castToNumber(5);
    }
}
