package com.taldevex.file;

// Maps a page id to its page-size id, relative file id and group, and back.
public class fileIdMap
{
    private int pageSizeId;
    private int relativeFileId;

    public fileIdMap(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public fileIdMap(int pageSizeId, int relativeFileId)
    {
        this.pageSizeId = pageSizeId;
        this.relativeFileId = relativeFileId;
    }

    public int getPageSizeId()
    {
        return pageSizeId;
    }

    public int getRelativeFileId()
    {
        return relativeFileId;
    }

    public int constructPSGroupPageIdFor(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getPageZeroId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public static int getFileZeroPageZeroId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }
}
