package com.taldevex.update;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableRow;

// UPDATE command.
public class updateCommand extends commandInsertUpdate
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int getCommandId()
    {
        return 4;
    }

    // The assignment expressions of the SET clause.
    public collxnVector getAssignList()
    {
        throw new UnsupportedOperationException("gap");
    }

    // The row being updated.
    public tableRow getRow()
    {
        throw new UnsupportedOperationException("gap");
    }
}
