package com.taldevex.btree;

import com.taldevex.buffer.bufferIRangeFactory;

// Range factory that makes the key area of a btree page.
public class btreeKeyAreaFactory implements bufferIRangeFactory
{
}
