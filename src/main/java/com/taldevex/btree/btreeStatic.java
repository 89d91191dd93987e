package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.spmgr.spmgrSpaceManager;

// Static access to the pages of a btree: shared page factories and page lookups.
public class btreeStatic
{
    /**
     * One factory per page type, shared by every lookup and allocation of that type.
     */
    public static btreePageFactory m_PageFactory = new btreePageFactory();
    public static btreeControlPageFactory m_ControlPageFactory = new btreeControlPageFactory();

    // page size ids run from 0 to 15
    private static final int MAX_PAGE_SIZE_IDS = 16;

    public static btreeControlPage getControlPage(int pageId) throws dbexcpException
    {
        return (btreeControlPage) cacheManager.getCacheManager().getPage(pageId, m_ControlPageFactory);
    }

    // The control page, made ready to be changed.
    public static btreeControlPage getControlPageForModify(int pageId) throws dbexcpException
    {
        btreeControlPage page = getControlPage(pageId);
        // Prepared before it is returned, so callers can change it at once.
        page.prepareForModify();
        return page;
    }

    public static btreePage getPage(int pageId) throws dbexcpException
    {
        return (btreePage) cacheManager.getCacheManager().getPage(pageId, m_PageFactory);
    }

    public static btreeRootPage getRootPage(int pageId) throws dbexcpException
    {
        // Root pages get a new factory on each lookup. There is no shared one.
        return (btreeRootPage) cacheManager.getCacheManager().getPage(pageId, new btreeRootPageFactory());
    }

    // A new control page, the first page of a new page chain, from the page group of the given
    // page size in K (the default group for 0 or a size not registered).
    public static btreeControlPage allocateControlPage(int pageSize) throws dbexcpException
    {
        return (btreeControlPage) spmgrSpaceManager.getSpaceManager().allocatePage(
            m_ControlPageFactory, groupPageIdFor(pageSize), true);
    }

    // A new btree page, the first page of a new page chain, from the page group of the given
    // page size in K (the default group for 0 or a size not registered).
    public static btreePage allocatePage(int pageSize) throws dbexcpException
    {
        return (btreePage) spmgrSpaceManager.getSpaceManager().allocatePage(
            m_PageFactory, groupPageIdFor(pageSize), true);
    }

    // A page id of the page size group whose pages have the given size in K.
    private static int groupPageIdFor(int pageSize) throws dbexcpException
    {
        // A size of 0 or less asks for the default group, page id 0.
        if (pageSize <= 0)
            return 0;
        fileIdMapManager manager = fileIdMapManager.getFileIdMapManager();
        // Without a file id map manager no size can be matched, so the default group is used.
        if (manager == null)
            return 0;
        // Size ids 0 to 15 are tried in order. The first one whose size in K matches wins.
        for (int id = 0; id < MAX_PAGE_SIZE_IDS; id++)
        {
            if (manager.getPageSizeInK(id) == pageSize)
                return new fileIdMap(id, 0).constructPSGroupPageIdFor(0);
        }
        // No size id has this size, so the default group is used.
        return 0;
    }
}
