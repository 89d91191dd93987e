package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;

// Default mapping of index definitions to the table references that use them.
public class defDefaultIndexMapper
{
    public defDefaultIndexMapper()
    {
    }

    // Registers the index as an access path of the table reference.
    public void addToIndexMap(refTable table, defIndex index, boolean primaryOnly, boolean replace)
        throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
