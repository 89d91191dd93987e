package com.taldevex.lob;

// One lob index entry: a lob page and the lob offset of the last byte on it.
public class lobIndexEntry
{
    private final int lobPageId;
    /**
     * An offset within the whole lob, not within the page. The entry covers the lob bytes up to
     * and including it.
     */
    private final int offsetOfLastByteInPage;

    public lobIndexEntry(int lobPageId, int offsetOfLastByteInPage)
    {
        this.lobPageId = lobPageId;
        this.offsetOfLastByteInPage = offsetOfLastByteInPage;
    }

    public int getLobPageId()
    {
        return lobPageId;
    }

    public int getOffsetOfLastByteInPage()
    {
        return offsetOfLastByteInPage;
    }
}
