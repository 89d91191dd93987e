package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;

// Header of the roll-forward log; marks the start and end of a backup.
public class backupRFLogHeader
{
    private backupManager manager;

    backupRFLogHeader(backupManager manager)
    {
        this.manager = manager;
    }

    // Written at once, so that an interrupted backup is known from the roll-forward information.
    public void markBackupStarted() throws dbexcpException
    {
        manager.putInfo(backupManager.STARTED, "true");
        manager.writeRollForwardInfo();
    }

    public void markBackupEnded() throws dbexcpException
    {
        // The key is removed rather than set to false, so the information looks as it did before
        // the backup; it is written at once as well.
        manager.putInfo(backupManager.STARTED, null);
        manager.writeRollForwardInfo();
    }
}
