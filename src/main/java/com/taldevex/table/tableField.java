package com.taldevex.table;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// One stored field of a row: a range in a row page plus its row and field numbers.
public class tableField extends bufferRange
{
    public tableField()
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableField(int fieldNumber)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getFieldNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFieldNumber(int fieldNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void assignFieldNumber(int fieldNumber)
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRowNumber()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRowNumber(int rowNumber) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void assignRowNumber(int rowNumber)
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getValue()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setValue(bufferRange value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public bufferRange getUpdateValue()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setUpdateValue(bufferRange value) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean fieldIsNull()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isFree() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void free() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void reset() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void load(boolean loadValue) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void copyFrom(tableField source) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getRequiredLength() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getLogSize(boolean addCRC) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeTo(bufferOutputStream out, boolean addCRC) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public tableRowPage getPage()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRowPage(tableRowPage rowPage)
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean needsReload()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setNeedsReload(boolean reload)
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setReorganized(boolean reorganized)
    {
        throw new UnsupportedOperationException("gap");
    }
}
