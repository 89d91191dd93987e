package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

// A page holding row fields; base of the row header page and the row extent page.
public class tableRowPage extends dpageDataPage
{
    // Change flag of a page, read and cleared by the page group.
    public static class PageState
    {
        private boolean changed = false;

        public boolean isChanged()
        {
            return changed;
        }

        public void setChanged(boolean changed)
        {
            this.changed = changed;
        }
    }

    // the fields of this page; the row header page uses it directly
    tablePageFieldArea fieldArea = null;

    public tableRowPage(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }

    protected bufferRange locateAreas(int headerSize) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void initialize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setOwner(Object owner, int pageIndex) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public Object getOwner() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageIndex()
    {
        throw new UnsupportedOperationException("gap");
    }

    public PageState getPageState()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRemapped() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int remapPageId(int pageId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setAllFieldsLoaded(boolean loaded)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean tryUpgradeReorgLatch() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void downgradeReorgLatch() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void registerRow(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void unregisterRow(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int[] getFieldArea(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void mapRowFields(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean findField(int rowNumber, tableField field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void loadField(int rowNumber, tableField field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void readField(tableField field, int offset) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean insertField(tableField field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void removeField(tableField field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void removeField(tableField field, int[] fieldArea) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSpaceAvailable(int length) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFreeSpaceCount() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFreeRowSlot() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void markRowFree(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void clearRowHeader(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void decrementRowCount() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
