package com.taldevex.cindex;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatIxColList;

// CREATE INDEX command.
public class cindexCommand extends commandDDL
{
    // Set when the index is built again to repair a table.
    private boolean fixFlag;

    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setFixFlag()
    {
        fixFlag = true;
    }

    // Returns the name of an existing index of the table on the same columns, or null if none.
    public static String isDuplicateCheck(int schemaId, int tableId, syscatIxColList columns,
                                          int indexType, boolean flag) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
