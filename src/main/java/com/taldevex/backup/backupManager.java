package com.taldevex.backup;

import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walManager;
import com.taldevex.wal.walWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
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

    // The log writer thread passes: it only appends records, the logs are copied after the data
    // files, and a backup waits on it while holding the latch.
    public void getBackupSyncLatch()
    {
        if (!isLogWriter())
            syncLatch.readLock().lock();
    }

    public boolean tryGetBackupSyncLatch()
    {
        return isLogWriter() || syncLatch.readLock().tryLock();
    }

    public void releaseBackupSyncLatch()
    {
        if (!isLogWriter())
            syncLatch.readLock().unlock();
    }

    private static boolean isLogWriter()
    {
        return Thread.currentThread() instanceof walWriter;
    }

    // Roll-forward information, kept in <database>.rfi in the database home: state (0 off, 5 a
    // database backup with roll-forward, 6 a log backup), the first log file not yet backed up
    // (kept by checkpoints), the backup location, and whether a backup is under way.
    private static final String STATE = "rollforward.state";
    private static final String LOG_FILE = "rollforward.logfile";
    private static final String LOCATION = "backup.location";
    static final String STARTED = "backup.started";

    private Properties rfInfo;
    private File rfInfoFile;
    private backupRFLogHeader rfLogHeader = new backupRFLogHeader(this);

    // pages written without log records while roll-forward is on (an index built in one go)
    private collxnVector addedPages = new collxnVector();

    // The backup holds the latch alone while it syncs and copies the files; one at a time.
    public void beginBackup() throws dbexcpException
    {
        if (syncLatch.isWriteLocked())
            throw new dbexcpException(25036);
        syncLatch.writeLock().lock();
    }

    public void endBackup() throws dbexcpException
    {
        if (syncLatch.isWriteLockedByCurrentThread())
        {
            syncLatch.writeLock().unlock();
        }
    }

    public backupRFLogHeader getRFLogHeader()
    {
        return rfLogHeader;
    }

    public boolean isRollforwardEnabled() throws dbexcpException
    {
        return getInt(STATE) != 0;
    }

    // A database backup starts roll-forward from the current log file; a log backup keeps it.
    public void setRollForwardInfo(int state) throws dbexcpException
    {
        getRFInfo().setProperty(STATE, String.valueOf(state));
        if (state == 5)
        {
            setRollForwardLogFile(walManager.getWalManager().getCurrentLogFileNumber());
            addedPages.removeAllElements();
        }
    }

    public void readRollForwardInfo() throws dbexcpException
    {
        rfInfo = null;
        getRFInfo();
    }

    public void writeRollForwardInfo() throws dbexcpException
    {
        try
        {
            FileOutputStream out = filePrivilegedAccess.createOutputStream(rfInfoFile);
            try
            {
                getRFInfo().store(out, null);
                out.getFD().sync();
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new dbexcpException(25419, e.getMessage());
        }
    }

    public void saveBackupLocation(File location) throws dbexcpException
    {
        getRFInfo().setProperty(LOCATION, location.getAbsolutePath());
    }

    public void AddPageIdToRFBackup(int pageId, int pageType) throws dbexcpException
    {
        if (isRollforwardEnabled())
        {
            addedPages.addElement(new Integer(pageId));
        }
    }

    // Saved backup location, or null.
    public String getBackupLocation() throws dbexcpException
    {
        return getRFInfo().getProperty(LOCATION);
    }

    // First log file a roll-forward still needs, 0 when roll-forward is off.
    public int getRollForwardLogFile() throws dbexcpException
    {
        return isRollforwardEnabled() ? getInt(LOG_FILE) : 0;
    }

    void setRollForwardLogFile(int fileNumber) throws dbexcpException
    {
        getRFInfo().setProperty(LOG_FILE, String.valueOf(fileNumber));
    }

    // The count of pages added without log records since the last backup; they stay until a
    // backup has copied the data files and drops them.
    int countAddedPages()
    {
        return addedPages.size();
    }

    // Drops the first count pages, which a backup has copied.
    void dropAddedPages(int count)
    {
        while (count > 0)
            addedPages.removeElementAt(--count);
    }

    void putInfo(String key, String value) throws dbexcpException
    {
        if (value == null)
        {
            getRFInfo().remove(key);
        }
        else
        {
            getRFInfo().setProperty(key, value);
        }
    }

    private int getInt(String key) throws dbexcpException
    {
        return Integer.parseInt(getRFInfo().getProperty(key, "0"));
    }

    private Properties getRFInfo() throws dbexcpException
    {
        if (rfInfo == null)
        {
            database db = sessionManager.getCurrentDatabase();
            rfInfoFile = new File(db.getDbProps().getStrValue("database.home"),
                db.getDatabaseName().toLowerCase() + ".rfi");
            Properties read = new Properties();
            try (FileInputStream in = new FileInputStream(rfInfoFile))
            {
                read.load(in);
            }
            catch (FileNotFoundException e)
            {
                // no roll-forward information yet
            }
            catch (IOException e)
            {
                throw new dbexcpException(25419, e.getMessage());
            }
            rfInfo = read;
        }
        return rfInfo;
    }
}
