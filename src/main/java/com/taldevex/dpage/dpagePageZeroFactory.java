package com.taldevex.dpage;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;

// Factory of the page zero of a database file.
public class dpagePageZeroFactory implements cacheIPageFactory, cachePageTypes
{
    public int getPageType()
    {
        // This factory builds only pages of this type.
        return PAGE_ZERO_TYPE;
    }

    /**
     * Each call makes a new page object for the id.
     */
    public cacheCorePage makePage(int pageId) throws dbexcpException
    {
        return new dpagePageZero(pageId);
    }
}
