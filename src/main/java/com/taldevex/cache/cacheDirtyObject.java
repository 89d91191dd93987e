package com.taldevex.cache;

import com.taldevex.wal.walLSN;

// Entry of the dirty page table: the dirty page and the LSN recorded when it became dirty.
public class cacheDirtyObject
{
    private cacheCorePage page;
    private walLSN lsn;

    public cacheDirtyObject(cacheCorePage page, walLSN lsn)
    {
        this.page = page;
        // The LSN is set only here; only the page can be replaced afterwards.
        this.lsn = lsn;
    }

    public cacheCorePage getPage()
    {
        return page;
    }

    public void setPage(cacheCorePage page)
    {
        this.page = page;
    }
}
