package com.taldevex.dindex;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndexName;

// DROP INDEX command.
public class dindexCommand extends commandDDL
{
    private defIndexName indexName;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setIndexName(defIndexName indexName)
    {
        this.indexName = indexName;
    }

    // Drops the given index of the given table.
    public static void dropIndex(int tableId, int indexId) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
