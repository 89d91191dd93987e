package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

// Factory of the range objects produced by bufferRange.duplicate and by the field areas.
public interface bufferIRangeFactory
{
    // A new range of the factory's kind over length bytes of data from offset (an offset within
    // the array). An implementation can make its object and call setRange on it; a factory that
    // names no kind of its own makes plain ranges.
    default bufferRange createRange(byte[] data, int offset, int length) throws dbexcpException
    {
        // bufferFieldArea points each range it gets from a factory at the field bytes again,
        // replacing the offset and length given here.
        return new bufferRange(data, offset, length);
    }
}
