package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for btree pages (page type 5).
public class btreePageFactory implements cacheIPageFactory
{
    public int getPageType()
    {
        // Page type of plain btree pages. Root pages use type 6.
        return 5;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new btreePage(pageId);
    }
}
