package com.taldevex.buffer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// An area of a page divided into used and free fields.
public class bufferFieldArea extends bufferRange
{
    public bufferFieldArea(byte[] buffer, int offset, int length) throws dbexcpException
    {
        super(buffer, offset, length);
        throw new UnsupportedOperationException("gap");
    }

    // Factory of the field objects of this area.
    protected bufferIRangeFactory getFieldFactory()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Fields of the area in offset order.
    public collxnIEnumerator elements() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Enumerator that registers the fields of the area one by one.
    public collxnIEnumerator elementsTable()
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange allocateSpace(int length) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void addFieldToFreeMap(bufferRange field) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getNumberOfFreeFields() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isSpaceAvailable(int length) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void removeFieldMap() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void createBufFreeFieldTable() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Points the field at the bytes at the offset within the area.
    public void getField(bufferRange field, int offset) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFreeMapSize()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFreeMapCapacity()
    {
        throw new UnsupportedOperationException("gap");
    }
}
