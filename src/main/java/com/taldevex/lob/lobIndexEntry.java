package com.taldevex.lob;

// One lob index entry: a lob page and the lob offset of the last byte on it.
public class lobIndexEntry
{

    public int getLobPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getOffsetOfLastByteInPage()
    {
        throw new UnsupportedOperationException("gap");
    }
}
