package com.taldevex.cache;

// Codes shared by the cache and its pages.
public interface cacheConstants
{
    // Access codes of synchronizeDataBlock: read from, write to, or create the page buffer.
    static final int SYNC_READ     = 0;
    static final int SYNC_WRITE    = 1;
    static final int SYNC_CREATE   = 2;

    // Latch modes passed to getLatch and tryGetLatch.
    static final byte LATCH_SHARED     = 1;
    static final byte LATCH_EXCLUSIVE  = 2;
    /**
     * cachePageLatch treats every mode other than 2 and 3 as shared.
     */
    static final byte LATCH_RESERVED   = 3;
}
