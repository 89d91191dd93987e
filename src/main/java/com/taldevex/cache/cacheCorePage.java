package com.taldevex.cache;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLSN;

// Base of every cached page: page id, buffer, type, LSN, latches and cache state.
public abstract class cacheCorePage
{
    // Size of the page buffer in bytes.
    public int m_pageSize;

    private int pageId;
    private cacheIPageFactory pageFactory;
    private boolean markedDirty;
    private boolean hasBuffer;

    public cacheCorePage(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public cacheCorePage(int count, boolean direction) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageId()
    {
        return pageId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public int getDbid()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageType()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getInternalPageType() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void putType(byte type)
    {
        throw new UnsupportedOperationException("gap");
    }

    public byte[] getBytes()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageSize()
    {
        return m_pageSize;
    }

    public void setPageSize(int pageSize)
    {
        m_pageSize = pageSize;
    }

    public cacheIPageFactory getPageFactory()
    {
        return pageFactory;
    }

    public void setPageFactory(cacheIPageFactory pageFactory)
    {
        this.pageFactory = pageFactory;
    }

    public int getRefCount() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRefCount(int refCount)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void acquire()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void release() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isBusy()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setLoading(boolean loading)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isMarkedDirty()
    {
        return markedDirty;
    }

    public void setMarkedDirty(boolean dirty)
    {
        markedDirty = dirty;
    }

    public boolean hasBuffer()
    {
        return hasBuffer;
    }

    public void setHasBuffer(boolean hasBuffer)
    {
        this.hasBuffer = hasBuffer;
    }

    public void releaseBuffer()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean flushable()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean flushableNew()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFlushASAP()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void getLatch(byte mode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean tryGetLatch(byte mode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseLatch()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseLatchAndPage() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void getReorgLatch(byte mode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean tryGetReorgLatch(byte mode)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseReorgLatch()
    {
        throw new UnsupportedOperationException("gap");
    }

    public walLSN getLSN()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void modifyLSN(walLSN lsn)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLsnFileNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLsnOffset()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getTxnId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void prepareForModify() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releasePage() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void redoInitialize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void synchronizeDataBlock(int accessCode) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void resetAllAreas()
    {
        throw new UnsupportedOperationException("gap");
    }

    protected bufferRange getUsableRange() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    protected void replaceBufferRange(cacheCorePage source)
    {
        throw new UnsupportedOperationException("gap");
    }
}
