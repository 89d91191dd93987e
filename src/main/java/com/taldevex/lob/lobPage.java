package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

// A page of the page chain that stores a lob value.
public class lobPage extends dpageDataPage
{
    public lobPage(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getLobArea() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
