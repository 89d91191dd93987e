package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for table row extent pages (page type 11).
public class tableRowExtentPageFactory implements cacheIPageFactory
{
    /**
     * Must stay different from type 10 of tableRowHeaderPageFactory, so the two kinds of page are
     * told apart.
     */
    public int getPageType()
    {
        return 11;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new tableRowExtentPage(pageId);
    }
}
