package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

// Factory of the range objects produced by bufferRange.duplicate and by the field areas.
public interface bufferIRangeFactory
{
    // A new range of the factory's kind over length bytes of data from offset (an offset within
    // the array). An implementation can make its object and call setRange on it.
    default bufferRange createRange(byte[] data, int offset, int length) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
