package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;

// Row extent page: holds fields of rows whose header page is full.
public class tableRowExtentPage extends tableRowPage
{
    /**
     * Extent pages have no page header: the base constructor maps the whole usable range as field
     * area.
     */
    public tableRowExtentPage(int pageId) throws dbexcpException
    {
        super(pageId);
    }
}
