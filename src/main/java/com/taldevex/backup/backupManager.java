package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// Backup state of a database: backup sync latch, roll-forward info and its log header.
public class backupManager
{
    public static backupManager getBackupManager()
    {
        return sessionManager.getCurrentDatabase().getBackupManager();
    }

    // Log and page writers share the sync latch; a backup takes it alone to see a still database.
    private final ReentrantReadWriteLock syncLatch = new ReentrantReadWriteLock();

    public void getBackupSyncLatch()
    {
        syncLatch.readLock().lock();
    }

    public boolean tryGetBackupSyncLatch()
    {
        return syncLatch.readLock().tryLock();
    }

    public void releaseBackupSyncLatch()
    {
        syncLatch.readLock().unlock();
    }

    public void beginBackup() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void endBackup() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public backupRFLogHeader getRFLogHeader()
    {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isRollforwardEnabled()
    {
        throw new UnsupportedOperationException("gap");
    }

    public void setRollForwardInfo(int state) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void readRollForwardInfo() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void writeRollForwardInfo() throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void saveBackupLocation(File location) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void AddPageIdToRFBackup(int pageId, int pageType) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
