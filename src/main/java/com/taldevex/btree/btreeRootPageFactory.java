package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for btree root pages (page type 6).
public class btreeRootPageFactory implements cacheIPageFactory
{
    public int getPageType()
    {
        // Page type of btree root pages. Plain btree pages use type 5.
        return 6;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new btreeRootPage(pageId);
    }
}
