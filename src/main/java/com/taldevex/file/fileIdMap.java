package com.taldevex.file;

// Maps a page id to its page-size id, relative file id and group, and back.
//
// Layout of a page id (the sign bit stays clear):
//   bits  0..19  page number inside its file (as fileDatabaseFile.seekPage uses it)
//   bits 20..23  page-size id, the slot of fileIdMapManager's page-size table
//   bits 24..30  relative file id among the files of that page size
// The bits from 20 up (pageId >>> 20) are the file key; file key 0 is the main database file.
public class fileIdMap
{
    // Number of bits of the page number inside a file.
    public static final int PAGE_BITS = 20;

    // Mask of the page number inside a file.
    public static final int PAGE_MASK = 0xFFFFF;

    // Mask of the page-size id once shifted down.
    private static final int PAGE_SIZE_ID_MASK = 0xF;

    // Mask of the relative file id once shifted down.
    private static final int RELATIVE_FILE_ID_MASK = 0x7F;

    private int pageSizeId;
    private int relativeFileId;

    public fileIdMap(int pageId)
    {
        // Example: pageId 0x1230005 gives page-size id 2 and relative file id 1, with page number
        // 0x30005.
        this.pageSizeId = (pageId >>> PAGE_BITS) & PAGE_SIZE_ID_MASK;
        this.relativeFileId = (pageId >>> (PAGE_BITS + 4)) & RELATIVE_FILE_ID_MASK;
    }

    public fileIdMap(int pageSizeId, int relativeFileId)
    {
        // Not masked here; getFileKey masks both parts.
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

    // The file key of this map: the page id bits above the page number.
    public int getFileKey()
    {
        // Inverse of the constructor's split; e.g. page-size id 2 and relative file 1 give key
        // 0x12.
        return ((relativeFileId & RELATIVE_FILE_ID_MASK) << 4)
            | (pageSizeId & PAGE_SIZE_ID_MASK);
    }

    /**
     * The id of page number pageId inside the file of this map; for example page-size id 1,
     * relative file 0 and page 2 give 0x100002.
     */
    public int constructPSGroupPageIdFor(int pageId)
    {
        // Page number bits above 19 are dropped by the mask.
        return (getFileKey() << PAGE_BITS) | (pageId & PAGE_MASK);
    }

    // The page zero of the file holding the page.
    public static int getPageZeroId(int pageId)
    {
        // Clears the page number; e.g. 0x1230005 gives 0x1200000.
        return pageId & ~PAGE_MASK;
    }

    // The page zero of relative file 0 of the page's page size, where its free list header lives.
    public static int getFileZeroPageZeroId(int pageId)
    {
        // Also drops the relative file id; e.g. 0x1230005 gives 0x200000.
        return new fileIdMap(pageId).getPageSizeId() << PAGE_BITS;
    }

    // The file key of the file holding the page.
    public static int getFileKey(int pageId)
    {
        // Unsigned shift. With the sign bit clear, this equals getFileKey() of new
        // fileIdMap(pageId).
        return pageId >>> PAGE_BITS;
    }
}
