package com.taldevex.table;

import com.taldevex.buffer.bufferIRangeFactory;

// Range factory that makes the fields of a row page.
public class tableFieldFactory implements bufferIRangeFactory
{
}
