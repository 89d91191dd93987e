package com.taldevex.cast;

// Factory of the cast operator from a parameter marker to any type.
public class castMarkerToAnyFactory implements castIFactory
{
    public castBase makeNew()
    {
        // The factory fixes no result type here; no argument is passed.
        return new castMarkerToAny();
    }
}
