package com.taldevex.btree;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Range factory that makes the key area of a btree page.
public class btreeKeyAreaFactory implements bufferIRangeFactory
{
    public bufferRange createRange(byte[] data, int offset, int length) throws dbexcpException
    {
        // Gap and holes are not read here; they are scanned on first use.
        return new btreeKeyArea(data, offset, length);
    }
}
