package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableIndexMap;

// Default mapping of index definitions to the table references that use them.
public class defDefaultIndexMapper
{
    public defDefaultIndexMapper()
    {
    }

    /**
     * Registers the index as an access path of the table reference: its table access keeps
     * the index up to date with the rows it inserts, updates and deletes. With primaryOnly
     * only a primary index is taken; with replace the indexes registered before are dropped
     * from the access first.
     */
    public void addToIndexMap(refTable table, defIndex index, boolean primaryOnly, boolean replace)
        throws dbexcpException
    {
        if (primaryOnly && !index.isPrimary())
        {
            return;
        }
        tableAccess access = table.getTableAccess();
        tableIndexMap map = access.getIndexMap();
        if (map == null || replace)
        {
            map = new tableIndexMap(access.getPageId(), false, false);
            access.setIndexMap(map);
        }
        map.addIndexFieldMap(index, access, false);
    }
}
