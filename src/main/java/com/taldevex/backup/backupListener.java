package com.taldevex.backup;

import com.taldevex.tools.toolsBackupEvent;

// Receives progress events of a table backup or restore; haveWork is set while an event is pending.
public class backupListener
{
    private boolean haveWork;
    private toolsBackupEvent event;

    public synchronized boolean getHaveWork()
    {
        return haveWork;
    }

    /**
     * The flag and its event change together, under the same lock as getHaveWork.
     */
    public synchronized void setHaveWork(boolean haveWork, toolsBackupEvent event)
    {
        this.haveWork = haveWork;
        this.event = event;
    }
}
