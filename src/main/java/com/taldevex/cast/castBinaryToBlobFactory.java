package com.taldevex.cast;

// Factory of the cast operator from binary to blob.
public class castBinaryToBlobFactory implements castIFactory
{
    public castBase makeNew()
    {
        // This is the same operator as castLobToBlobFactory; castLob streams a binary source into
        // a new lob.
        return new castLob(30);
    }
}
