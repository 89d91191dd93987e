package com.taldevex.cast;

// Factory of the cast operator from lob to blob.
public class castLobToBlobFactory implements castIFactory
{
    public castBase makeNew()
    {
        // 30 makes castLob pass a blob through and stream any other lob.
        return new castLob(30);
    }
}
