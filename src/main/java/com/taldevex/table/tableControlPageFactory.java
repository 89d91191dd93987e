package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for table control pages (page type 8).
public class tableControlPageFactory implements cacheIPageFactory
{
    public int getPageType()
    {
        // Control pages are made under page type 8; this factory only ever makes tableControlPage.
        return 8;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new tableControlPage(pageId);
    }
}
