package com.taldevex.dpage;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

// Factory of data pages.
public class dpageDataPageFactory implements cacheIPageFactory, cachePageTypes
{
    public int getPageType()
    {
        return DATA_PAGE_TYPE;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        // Each call builds a new page object for the given id.
        return new dpageDataPage(pageId);
    }
}
