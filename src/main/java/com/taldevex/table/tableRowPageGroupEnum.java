package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// Enumerates the row pages of a page group that hold fields of one row.
public class tableRowPageGroupEnum implements collxnIEnumerator
{
    private tableRowPageGroup group;

    private int rowNumber;

    // index in the group of the next page to look at
    private int pageIndex = 0;

    // the page found by hasMoreElements and not yet handed out
    private tableRowPage next = null;

    public tableRowPageGroupEnum(tableRowPageGroup group, tableRow row)
    {
        this.group = group;
        rowNumber = row.getRowNumber();
    }

    // The pages are taken in group order; in the field array of the row the page index of a
    // stored field is kept where its length is (see tableRowPageGroup.writeRow).
    public boolean hasMoreElements() throws dbexcpException
    {
        // The first missing page ends the enumeration for good: a null group stops later calls
        // too.
        while (next == null && group != null)
        {
            tableRowPage page = group.getPage(pageIndex, false);
            if (page == null)
            {
                group = null;
                break;
            }
            // The row's fields are registered before its field array is read.
            page.mapRowFields(rowNumber);
            int[] fields = page.getFieldArea(rowNumber);
            // Slot 0 is skipped; a page is found once, however many fields of the row lie on it.
            for (int i = 1; fields != null && i < fields.length && next == null; i++)
            {
                if (!tablePageFieldArea.isNullEntry(fields[i])
                    && tablePageFieldArea.getFieldLength(fields, i) == pageIndex)
                    next = page;
            }
            // The index advances even when a page is found, so the next call starts at the
            // following page.
            pageIndex++;
        }
        return next != null;
    }

    public Object nextElement() throws dbexcpException
    {
        // When no page is left, the result is null rather than an exception.
        if (!hasMoreElements())
            return null;
        tableRowPage page = next;
        next = null;
        return page;
    }

    // The pages stay with the group, which releases them.
    public void releaseResources() throws dbexcpException
    {
        group = null;
        next = null;
    }
}
