package com.taldevex.lob;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for lob pages (page type 14).
public class lobPageFactory implements cacheIPageFactory
{
    public int getPageType()
    {
        // Pages of type 14 are made as lobPage by this factory.
        return 14;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new lobPage(pageId);
    }
}
