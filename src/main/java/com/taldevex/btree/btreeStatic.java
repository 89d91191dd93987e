package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrSpaceManager;

// Static access to the pages of a btree: shared page factories and page lookups.
public class btreeStatic
{
    public static btreePageFactory m_PageFactory = new btreePageFactory();
    public static btreeControlPageFactory m_ControlPageFactory = new btreeControlPageFactory();

    public static btreeControlPage getControlPage(int pageId) throws dbexcpException
    {
        return (btreeControlPage) cacheManager.getCacheManager().getPage(pageId, m_ControlPageFactory);
    }

    // The control page, made ready to be changed.
    public static btreeControlPage getControlPageForModify(int pageId) throws dbexcpException
    {
        btreeControlPage page = getControlPage(pageId);
        page.prepareForModify();
        return page;
    }

    public static btreePage getPage(int pageId) throws dbexcpException
    {
        return (btreePage) cacheManager.getCacheManager().getPage(pageId, m_PageFactory);
    }

    public static btreeRootPage getRootPage(int pageId) throws dbexcpException
    {
        return (btreeRootPage) cacheManager.getCacheManager().getPage(pageId, new btreeRootPageFactory());
    }

    // A new control page, the first page of a new page chain. Pages come from the default page
    // group; the page size is not used to choose another group.
    public static btreeControlPage allocateControlPage(int pageSize) throws dbexcpException
    {
        return (btreeControlPage) spmgrSpaceManager.getSpaceManager().allocatePage(
            m_ControlPageFactory, 0, true);
    }

    // A new btree page, the first page of a new page chain, from the default page group.
    public static btreePage allocatePage(int pageSize) throws dbexcpException
    {
        return (btreePage) spmgrSpaceManager.getSpaceManager().allocatePage(
            m_PageFactory, 0, true);
    }
}
