package com.taldevex.backup;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.tools.toolsBackupDefault;
import com.taldevex.wal.walLogFile;
import com.taldevex.wal.walManager;

// Copies the closed log files of the database to the backup location.
public class backupLogs
{
    // The files from the first one not yet backed up to the one before the current file; the
    // location defaults to the one saved by the database backup.
    public void backup(String location) throws dbexcpException
    {
        backupManager manager = backupManager.getBackupManager();
        database db = sessionManager.getCurrentDatabase();
        walManager wal = db.getWalManager();

        if (location == null)
            location = manager.getBackupLocation();

        int last = wal.getCurrentLogFileNumber() - 1;
        collxnVector files = new collxnVector();

        for (int fno = Math.max(manager.getRollForwardLogFile(), wal.getFirstLogFileNumber());
            fno <= last; fno++)
        {
            files.addElement(walLogFile.getFileReference(fno,
                db.getDatabaseName().toLowerCase(), db).getAbsolutePath());
        }

        // pages written without log records since the last backup come only from the data files
        int added = manager.countAddedPages();
        if (added != 0)
        {
            files.addElements(cacheManager.getCacheManager().getAllDatabaseFileNames());
            files.addElement(db.getCtlManager().getCtlFileName());
        }

        try
        {
            new toolsBackupDefault().copyDatabaseFiles(toStrings(files), location);
        }
        catch (dbexcpException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new dbexcpException(25032, e.getMessage());
        }

        manager.setRollForwardLogFile(last + 1);
        manager.dropAddedPages(added);
    }

    static String[] toStrings(collxnVector names)
    {
        String[] strings = new String[names.size()];

        for (int i = 0; i < strings.length; i++)
            strings[i] = (String) names.elementAt(i);
        return strings;
    }
}
