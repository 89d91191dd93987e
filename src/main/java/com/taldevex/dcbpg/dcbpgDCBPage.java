package com.taldevex.dcbpg;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

// Database control block page (page 1 of the database).
// It is formatted once when the database is created and holds only the core page header; the
// rest of the page is kept zero.
public class dcbpgDCBPage extends cacheCorePage
{
    /**
     * No fields are added; the page keeps only the core page header.
     */
    public dcbpgDCBPage(int pageId) throws dbexcpException
    {
        super(pageId);
    }
}
