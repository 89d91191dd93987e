package com.taldevex.table;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

// Space statistics of one row page, printed by the cache page statistics.
public class tablePageStatInfo
{
    private int pageId;
    private int pageType;

    // rows of a row header page; -1 for an extent page
    private int numberOfRows = -1;

    // entries and capacity of the row field map and of the free field map; -1 when unknown
    private int mapSize = -1;
    private int mapCapacity = -1;
    private int freeMapSize = -1;
    private int freeMapCapacity = -1;

    public tablePageStatInfo(cacheCorePage page) throws dbexcpException
    {
        pageId = page.getPageId();
        pageType = page.getInternalPageType();
        if (page instanceof tableRowHeaderPage)
            numberOfRows = ((tableRowHeaderPage) page).getNumberOfRows();
        if (page instanceof tableRowPage)
        {
            // A page without a field area keeps all map counts at -1.
            tablePageFieldArea area = ((tableRowPage) page).fieldArea;
            if (area != null)
            {
                freeMapSize = area.getFreeMapSize();
                freeMapCapacity = area.getFreeMapCapacity();
                // Without a field map only the free map counts are set; the field map counts stay
                // -1.
                if (area.getFieldMap() != null)
                {
                    mapSize = area.getPageCount();
                    mapCapacity = area.getPageCapacity();
                }
            }
        }
    }

    public String toString()
    {
        // Counts that were not found print as -1, e.g. "field map -1/-1".
        return "page " + pageId + " type " + pageType
            + ((numberOfRows >= 0) ? " rows " + numberOfRows : "")
            + " field map " + mapSize + "/" + mapCapacity
            + " free map " + freeMapSize + "/" + freeMapCapacity;
    }
}
