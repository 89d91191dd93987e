package com.taldevex.cast;

// Factory of the cast operator from blob to binary.
public class castBlobToBinaryFactory implements castIFactory
{
    public castBase makeNew()
    {
        // 121 selects castLob's binary branch, which enforces the target length.
        return new castLob(121);
    }
}
