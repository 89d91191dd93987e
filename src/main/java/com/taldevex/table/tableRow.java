package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.lockKey;

// A table row: its fields by number, current and update values, position and lock state.
public class tableRow
{
    public tableRow()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addField(int columnId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addField(int columnId, bufferRange value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setField(int fieldNumber, tableField field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public collxnIEnumerator elements() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFieldCount()
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getFieldValue(int columnId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFieldValue(int columnId, bufferRange value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getFieldUpdateValue(int columnId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFieldUpdateValue(int columnId, bufferRange value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void swapUpdateValue() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int convtFieldNumToColId(int fieldNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void copyColValuesThatRefPage(boolean allColumns) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void copyColValuesThatRefPage(collxnSet columns) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRowNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRowNumber(int rowNumber)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getPageId()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setPageId(int pageId)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRowTS(int rowTS)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRowTS()
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableRowPointer getRowPointer() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean allocateSlot(tableRowHeaderPage page) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getStorageSize() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getRowDelUpdFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getWaitFlag()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getUC()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean getRowOfInterest()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRowOfInterest(boolean rowOfInterest)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setLockKey(lockKey key)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseResources() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
