package com.taldevex.cache;

// Page type numbers, as used by cacheManager.pageFactoryForType and isPageTypeCompatible.
public interface cachePageTypes
{
    /**
     * The numbers leave gaps (1, 9 and 13 are absent), so code keyed on them cannot treat the set
     * as a dense range.
     */
    static final int DATA_PAGE_TYPE            = 2;
    static final int DCB_PAGE_TYPE             = 3;
    static final int FREE_LIST_HEADER_TYPE     = 4;
    static final int BTREE_PAGE_TYPE           = 5;
    static final int BTREE_ROOT_PAGE_TYPE      = 6;
    static final int SYSCAT_HEADER_PAGE_TYPE   = 7;
    static final int TABLE_CONTROL_PAGE_TYPE   = 8;
    static final int TABLE_ROW_HEADER_TYPE     = 10;
    static final int TABLE_ROW_EXTENT_TYPE     = 11;
    static final int BTREE_CONTROL_PAGE_TYPE   = 12;
    static final int LOB_PAGE_TYPE             = 14;
    static final int PAGE_ZERO_TYPE            = 15;
}
