package com.taldevex.cast;

// Factory of the cast operator from lob to clob.
public class castLobToClobFactory implements castIFactory
{
    public castBase makeNew()
    {
        // 40 makes castLob pass a clob through and stream any other lob.
        return new castLob(40);
    }
}
