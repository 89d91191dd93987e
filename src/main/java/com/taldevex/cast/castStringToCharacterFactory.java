package com.taldevex.cast;

// Factory of the cast operator from string to character.
public class castStringToCharacterFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This is the same castToString(1) as castBooleanToCharacterFactory.
        return new castToString(1);
    }
}
