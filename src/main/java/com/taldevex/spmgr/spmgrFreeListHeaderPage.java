package com.taldevex.spmgr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.file.fileIdMap;

// Free list header page of a page group: heads the circular free page chain and hands out new
// page ids.
//
// It is page 2 of relative file 0 of a page size. Its previous/next links (the data page header)
// run through the free pages; a header linked to itself heads an empty free list. After the links
// it holds one int, at offset 24 of the page:
//   the number of pages of the file taken so far; the next new page id is page zero + this count.
// Pages 0 to 3 of a file are reserved (page zero, database control block, this header, system
// catalog header), so a new header starts the count at 4.
public class spmgrFreeListHeaderPage extends dpageDataPage
{
    // Offset of the page count in the page buffer: core header (16) and links (8).
    private static final int pageCountOffset = 24;

    // Pages 0 to 3 of a file are never handed out.
    private static final int reservedPageCount = 4;

    // Page number of the system catalog header page, the last reserved page.
    private static final int scbPageNumber = 3;

    /**
     * Kept in memory. It is read from the page buffer on access code 0 and written to it on code
     * 1.
     */
    private int pageCount;

    public spmgrFreeListHeaderPage(int pageId) throws dbexcpException
    {
        super(pageId);
        // Until the page is read, the count is that of a new file.
        pageCount = reservedPageCount;
    }

    // Number of pages of the file taken so far, reserved pages included.
    public int getDatabaseGroupPageCount() throws dbexcpException
    {
        return pageCount;
    }

    /**
     * Id of the last reserved page of this file. A free list whose tail is not above it is empty,
     * as free pages are always allocated pages.
     */
    public int getDefaultSCBPageId() throws dbexcpException
    {
        return fileIdMap.getPageZeroId(getPageId()) + scbPageNumber;
    }

    /**
     * Takes the next never-used page id of the file. The caller logs it with
     * spmgrLog.writeAllocatedPageIdLog.
     */
    public int takeNewPageId() throws dbexcpException
    {
        prepareForModify();
        // Example: page zero id 4096 and count 4 give page id 4100, and the count becomes 5.
        int pageId = fileIdMap.getPageZeroId(getPageId()) + pageCount;
        pageCount++;
        return pageId;
    }

    /**
     * Redo of a page id allocation: the count covers the page afterwards. A count already past
     * it is kept.
     */
    public void redoAllocatedPageId(int pageId) throws dbexcpException
    {
        // Only the page number within the file is compared with the count.
        int pageNumber = pageId & fileIdMap.PAGE_MASK;
        // Redo never lowers the count, so replaying a record again is harmless. Example: with
        // count 10, page number 7 keeps 10 and page number 12 sets 13.
        if (pageNumber >= pageCount)
        {
            prepareForModify();
            pageCount = pageNumber + 1;
        }
    }

    // Read (0), write (1) or start as new (2) the header; a new header heads an empty list.
    public void synchronizeDataBlock(int accessCode) throws dbexcpException
    {
        super.synchronizeDataBlock(accessCode);

        switch (accessCode)
        {
            case 0:
                pageCount = getInt(getBytes(), pageCountOffset);
                break;

            case 1:
                putInt(getBytes(), pageCountOffset, pageCount);
                break;

            case 2:
                // The page's own id as both links makes it head an empty free list.
                initialize(getPageId(), getPageId());
                pageCount = reservedPageCount;
                break;

            default:
                break;
        }
    }

    public String toString()
    {
        return super.toString() + "\tpages taken:" + pageCount;
    }
}
