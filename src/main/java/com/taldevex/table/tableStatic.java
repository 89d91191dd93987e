package com.taldevex.table;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.lobPage;
import com.taldevex.lob.lobPageFactory;

// Static access to the pages of a table and table-wide size rules.
public class tableStatic
{
    public static tableControlPage getControlPage(int pageId) throws dbexcpException
    {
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

    public static int findFieldSizeToFitPage(int pageSizeInK) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
