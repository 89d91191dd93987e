package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

import java.util.Locale;

// Control page of a btree: counters, statistics, column types and locale of the index.
public class btreeControlPage extends dpageDataPage
{
    public btreeControlPage(int pageId) throws dbexcpException
    {
        super(pageId);
        throw new UnsupportedOperationException("gap");
    }

    public void initialize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void initRanges() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void adjustField(int field, int delta) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void adjustPageCounts(int pageDelta, int leafPageDelta) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void doneSetFields() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void incUpdSF(int position, int delta) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getIndexLevel() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLeafPages() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPages() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int[] getSFList() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getVersionNumber() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getWriteOpCounter() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setControlFields(int indexLevel, int pageCount) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void resetControlFields() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setEntryCount(int entryCount) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setLeafPageCount(int leafPageCount) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setInternalPageCount(int internalPageCount) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSFColCount(int count) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSF(int value, int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setTypeColCount(int count) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setType(int type, int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSortTypeColCount(int count) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setSortType(int sortType, int position) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setLocale(Locale locale) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void undoResetHeader(bufferRange schema) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
