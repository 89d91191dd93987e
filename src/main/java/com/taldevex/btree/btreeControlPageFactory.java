package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for btree control pages (page type 12).
public class btreeControlPageFactory implements cacheIPageFactory
{
    public int getPageType()
    {
        // Fixed at 12, the type number given above for btree control pages; makePage must build
        // that same kind of page.
        return 12;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new btreeControlPage(pageId);
    }
}
