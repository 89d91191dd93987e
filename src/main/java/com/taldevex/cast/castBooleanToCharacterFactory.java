package com.taldevex.cast;

// Factory of the cast operator from boolean to character.
public class castBooleanToCharacterFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This uses the same castToString argument as castStringToCharacterFactory.
        return new castToString(1);
    }
}
