package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

// Static access to the cache of the current database.
public class cacheStatic
{
    public static cacheCorePage getPage(int pageId, cacheIPageFactory factory)
        throws dbexcpException
    {
        // This always goes to the current cache manager and holds no page itself.
        return cacheManager.getCacheManager().getPage(pageId, factory);
    }
}
