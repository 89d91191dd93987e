package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;

// Range over one stored key inside the key area of a btree page.
public class btreeKeyField extends bufferRange
{
}
