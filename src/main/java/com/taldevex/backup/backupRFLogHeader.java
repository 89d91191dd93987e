package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;

// Header of the roll-forward log; marks the start and end of a backup.
public class backupRFLogHeader
{
    public void markBackupStarted() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void markBackupEnded() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
