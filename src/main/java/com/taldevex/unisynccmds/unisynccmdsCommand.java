package com.taldevex.unisynccmds;

import com.taldevex.api.apiResultHeader;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;

// Synchronization (unisync) commands.
public class unisynccmdsCommand extends commandDDL
{
    public void execute() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isUnisyncNewUpdateCommand()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isUnisyncNewSnapshotCommand()
    {
        throw new UnsupportedOperationException("gap");
    }

    // Fetches the next block of rows; returns whether more data follows.
    public boolean fetchBlock(collxnVector rows, collxnVector cursors) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public apiResultHeader[] fetchAllMetaData() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
