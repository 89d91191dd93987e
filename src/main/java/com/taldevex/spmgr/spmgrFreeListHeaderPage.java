package com.taldevex.spmgr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

// Free list header page of a page group: heads the circular free page chain and hands out new
// page ids.
public class spmgrFreeListHeaderPage extends dpageDataPage
{
    public spmgrFreeListHeaderPage(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }

    public int getDatabaseGroupPageCount() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getDefaultSCBPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int takeNewPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
