package com.taldevex.dcbpg;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

// Factory of the database control block page.
public class dcbpgDCBPageFactory implements cacheIPageFactory, cachePageTypes
{
    /**
     * The page type this factory makes: DCB_PAGE_TYPE from cachePageTypes.
     */
    public int getPageType()
    {
        return DCB_PAGE_TYPE;
    }

    /**
     * Only builds the page object for the id; nothing is formatted here.
     */
    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new dcbpgDCBPage(pageId);
    }
}
