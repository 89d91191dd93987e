package com.taldevex.dcbpg;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

// Database control block page (page 1 of the database).
public class dcbpgDCBPage extends cacheCorePage
{
    public dcbpgDCBPage(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }
}
