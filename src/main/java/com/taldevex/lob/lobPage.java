package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

// A page of the page chain that stores a lob value: the lob bytes fill the page after the
// page links.
public class lobPage extends dpageDataPage
{
    public lobPage(int pageId) throws dbexcpException
    {
        super(pageId);
    }

    // The bytes of the page that hold lob data.
    public bufferRange getLobArea() throws dbexcpException
    {
        bufferRange usable = super.getUsableRange();
        // A new range over the same data block, offset and length as the page's usable range.
        return new bufferRange(usable.getDataBlock(), usable.getAbsOffset(), usable.getLength());
    }
}
