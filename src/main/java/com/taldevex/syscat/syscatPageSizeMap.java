package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the page size map system catalog.
public class syscatPageSizeMap extends syscatCatalog
{
    private int pageSizeId;
    private int pageSize;
    private int maxFileId;

    public syscatPageSizeMap()
    {
    }

    public void putPageSizeId(int pageSizeId)
    {
        this.pageSizeId = pageSizeId;
    }

    public int getPageSizeId()
    {
        return pageSizeId;
    }

    public void putPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void putMaxFileId(int maxFileId)
    {
        this.maxFileId = maxFileId;
    }

    public int getMaxFileId()
    {
        return maxFileId;
    }

    public int getInternalPageId() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getNumKeyFlds()
    {
        throw new UnsupportedOperationException("gap");
    }

    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange constructData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
