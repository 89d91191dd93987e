package com.taldevex.table;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.lobPage;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.session.sessionManager;

// Static access to the pages of a table and table-wide size rules.
public class tableStatic
{
    public static tableControlPage getControlPage(int pageId) throws dbexcpException
    {
        // A new factory on each call; the cast needs the cached page to be a control page.
        return (tableControlPage) cacheManager.getCacheManager().getPage(pageId,
            new tableControlPageFactory());
    }

    public static tableRowHeaderPage getRowHeaderPage(int pageId) throws dbexcpException
    {
        return (tableRowHeaderPage) cacheManager.getCacheManager().getPage(pageId,
            new tableRowHeaderPageFactory());
    }

    public static tableRowExtentPage getRowExtentPage(int pageId) throws dbexcpException
    {
        return (tableRowExtentPage) cacheManager.getCacheManager().getPage(pageId,
            new tableRowExtentPageFactory());
    }

    public static lobPage getLobPage(int pageId) throws dbexcpException
    {
        return (lobPage) cacheManager.getCacheManager().getPage(pageId, new lobPageFactory());
    }

    // Largest column value that fits in one field of a row page of the given size (the
    // database default page size for 0): the page less its core header and links, less the
    // field header, and no more than a field length can tell.
    public static int findFieldSizeToFitPage(int pageSizeInK) throws dbexcpException
    {
        // A size of 4 gives 4096 bytes.
        int pageSize = (pageSizeInK > 0) ? pageSizeInK * 1024
            : sessionManager.getCurrentDatabase().getDefaultPageSize();
        int size = pageSize - tableRowPage.getPageOverhead() - tableField.HEADER_SIZE;
        // The cap keeps header plus value within one field length, even on large pages.
        int max = tableField.LENGTH_MASK - tableField.HEADER_SIZE;
        return (size > max) ? max : size;
    }
}
