package com.taldevex.syscat;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

// Factory of system catalog header pages.
public class syscatHeaderPageFactory implements cacheIPageFactory, cachePageTypes
{
    public int getPageType()
    {
        return SYSCAT_HEADER_PAGE_TYPE;
    }

    /**
     * Each page it makes carries the id it is given; getPageType ties this factory to
     * SYSCAT_HEADER_PAGE_TYPE.
     */
    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new syscatHeaderPage(pageId);
    }
}
