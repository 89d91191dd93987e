package com.taldevex.buffer;

// Factory of the range objects produced by bufferRange.duplicate.
public interface bufferIRangeFactory
{
}
