package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

// Page factory for table row header pages (page type 10).
public class tableRowHeaderPageFactory implements cacheIPageFactory
{
    public int getPageType()
    {
        return 10;
    }

    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new tableRowHeaderPage(pageId);
    }
}
