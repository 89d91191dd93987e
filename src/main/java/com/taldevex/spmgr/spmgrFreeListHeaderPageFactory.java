package com.taldevex.spmgr;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

// Factory of free list header pages.
public class spmgrFreeListHeaderPageFactory implements cacheIPageFactory, cachePageTypes
{
    /**
     * The cache builds pages of this type through makePage.
     */
    public int getPageType()
    {
        return FREE_LIST_HEADER_TYPE;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        // The new page counts 4 pages until it is synchronized from its buffer.
        return new spmgrFreeListHeaderPage(pageId);
    }
}
