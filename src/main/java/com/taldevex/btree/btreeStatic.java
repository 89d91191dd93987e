package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;

// Static access to the pages of a btree: shared page factories and page lookups.
public class btreeStatic
{
    public static btreePageFactory m_PageFactory = new btreePageFactory();
    public static btreeControlPageFactory m_ControlPageFactory = new btreeControlPageFactory();

    public static btreeControlPage getControlPage(int pageId) throws dbexcpException
    {
        return (btreeControlPage) cacheManager.getCacheManager().getPage(pageId, m_ControlPageFactory);
    }

    public static btreeControlPage getControlPageForModify(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static btreePage getPage(int pageId) throws dbexcpException
    {
        return (btreePage) cacheManager.getCacheManager().getPage(pageId, m_PageFactory);
    }

    public static btreeRootPage getRootPage(int pageId) throws dbexcpException
    {
        return (btreeRootPage) cacheManager.getCacheManager().getPage(pageId, new btreeRootPageFactory());
    }

    public static btreeControlPage allocateControlPage(int pageSize) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static btreePage allocatePage(int pageSize) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
