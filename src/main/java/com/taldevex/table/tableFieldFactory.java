package com.taldevex.table;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Range factory that makes the fields of a row page.
public class tableFieldFactory implements bufferIRangeFactory
{
    // A table field over the given bytes.
    public bufferRange createRange(byte[] data, int offset, int length) throws dbexcpException
    {
        // The field and row numbers stay 0 until load reads them from the bytes of the range.
        tableField field = new tableField();
        field.setRange(data, offset, length);
        return field;
    }
}
