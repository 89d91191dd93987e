package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

// Factory the cache manager uses to build a page object of one page type.
public interface cacheIPageFactory
{
    // Page type number of the pages this factory makes (see cachePageTypes).
    int getPageType();

    // Builds the page object for the given page id.
    cacheCorePage makePage(int pageId) throws dbexcpException;
}
