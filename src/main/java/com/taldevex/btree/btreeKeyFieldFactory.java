package com.taldevex.btree;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

// Range factory that makes the key fields of a btree key area.
public class btreeKeyFieldFactory implements bufferIRangeFactory
{
    public bufferRange createRange(byte[] data, int offset, int length) throws dbexcpException
    {
        // The given length is taken as the record length of the key field.
        return new btreeKeyField(data, offset, length);
    }
}
