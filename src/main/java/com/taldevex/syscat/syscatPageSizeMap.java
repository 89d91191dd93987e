package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Row of the page size map system catalog.
// Key: pageSizeId. Data: pageSize, maxFileId.
public class syscatPageSizeMap extends syscatCatalog
{
    /**
     * pageSizeId is the whole key; pageSize and maxFileId are data.
     */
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
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(syscatConstants.SYSCAT_PAGESIZEMAP);
    }

    public void extractKeyFlds(btreeKey btreeKey) throws dbexcpException
    {
        // The only key field is the page size id, at position 0.
        pageSizeId = syscatStatic.getKeyInt(btreeKey, 0);
    }

    public void extractDataFromBuffer(bufferRange range) throws dbexcpException
    {
        bufferInputStream in = new bufferInputStream(range);
        // Two ints, pageSize then maxFileId, in the order constructData writes them.
        pageSize = in.getInt();
        maxFileId = in.getInt();
    }

    public btreeKey constructKey() throws dbexcpException
    {
        // SYSCAT_NUM_KEY_COLS gives 1 for this catalog, so the full key is pageSizeId.
        return constructKey(getNumKeyFlds());
    }

    public int getNumKeyFlds()
    {
        return syscatConstants.SYSCAT_NUM_KEY_COLS[syscatConstants.SYSCAT_PAGESIZEMAP];
    }

    // The first numKeyFlds key fields.
    public btreeKey constructKey(int numKeyFlds) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // numKeyFlds 0 or less gives an empty key.
        if (numKeyFlds > 0)
        {
            key.addIntElement(pageSizeId);
        }
        return key;
    }

    public bufferRange constructData() throws dbexcpException
    {
        // The order must match extractDataFromBuffer: pageSize first, then maxFileId.
        return syscatStatic.buildData(new Object[] {
            new Integer(pageSize), new Integer(maxFileId)});
    }
}
