package com.taldevex.ctl;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileGenericFile;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.wal.walLSN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads and writes the ctl file of a database (log directory and options).
 *
 * The ctl file is <database name>.ctl in the database home, a properties file with the keys
 * "wal.directory" (directory of the log files) and "checkpoint.lsn" (file number and offset of
 * the last checkpoint record, "n:m"). It is replaced as a whole: written to <name>.ctl.tmp,
 * synced, then renamed over the old file.
 */
public class ctlManager
{
    private static final String WAL_DIRECTORY = "wal.directory";
    private static final String CHECKPOINT_LSN = "checkpoint.lsn";

    private database db;

    // contents of the ctl file, null until read
    private Properties options;

    public ctlManager(database db)
    {
        this.db = db;
    }

    /**
     * The directory of the log files: the one in the ctl file, otherwise the database home.
     */
    public String getWalDir() throws dbexcpException
    {
        String walDir = getOptions().getProperty(WAL_DIRECTORY);
        if (walDir == null)
        {
            walDir = fileGenericFile.getHomeDir(getHome()).getPath();
        }
        return walDir;
    }

    /**
     * Records the log directory in the ctl file; the file is rewritten only on a change.
     */
    public void optWrite(String walDir) throws dbexcpException
    {
        Properties current = getOptions();
        // A value that matches but is held only in memory, with no file on disk, is still written.
        if (walDir.equals(current.getProperty(WAL_DIRECTORY)) && getCtlFile().exists())
        {
            return;
        }
        current.setProperty(WAL_DIRECTORY, walDir);
        writeOptions();
    }

    /**
     * The LSN of the last checkpoint record, or null if none is recorded.
     */
    public walLSN getCheckpointLSN() throws dbexcpException
    {
        String value = getOptions().getProperty(CHECKPOINT_LSN);
        if (value == null)
        {
            return null;
        }
        // "3:1024" gives walLSN(3, 1024). Without a colon indexOf gives -1 and substring throws.
        int colon = value.indexOf(':');
        try
        {
            return new walLSN(Integer.parseInt(value.substring(0, colon).trim()),
                Integer.parseInt(value.substring(colon + 1).trim()));
        }
        catch (RuntimeException e)
        {
            throw new dbexcpException(25419, getCtlFileName() + ": " + value);
        }
    }

    /**
     * Records the LSN of a checkpoint record that is already on disk.
     */
    public void putCheckpointLSN(walLSN lsn) throws dbexcpException
    {
        // Every call rewrites the whole file through writeOptions.
        getOptions().setProperty(CHECKPOINT_LSN, lsn.toString());
        writeOptions();
    }

    public String getCtlFileName() throws dbexcpException
    {
        return getCtlFile().getAbsolutePath();
    }

    public void deleteFile() throws dbexcpException
    {
        try
        {
            File ctlFile = getCtlFile();
            if (filePrivilegedAccess.exists(ctlFile))
            {
                filePrivilegedAccess.delete(ctlFile);
            }
            File tmpFile = getTmpFile();
            if (filePrivilegedAccess.exists(tmpFile))
            {
                filePrivilegedAccess.delete(tmpFile);
            }
        }
        catch (IOException e)
        {
            throw new dbexcpException(25419, e.getMessage());
        }
        // The cache is dropped, so the next read finds no file and starts empty.
        options = null;
    }

    /**
     * Nothing stays open between writes; the cached contents are dropped.
     */
    public void close() throws dbexcpException
    {
        options = null;
    }

    private Properties getOptions() throws dbexcpException
    {
        // The file is read once and cached. A missing file gives empty properties, not an error.
        if (options == null)
        {
            Properties read = new Properties();
            File ctlFile = getCtlFile();
            try
            {
                if (filePrivilegedAccess.exists(ctlFile))
                {
                    FileInputStream in = filePrivilegedAccess.createInputStream(ctlFile);
                    try
                    {
                        read.load(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
            }
            catch (IOException e)
            {
                throw new dbexcpException(25419, e.getMessage());
            }
            options = read;
        }
        return options;
    }

    private void writeOptions() throws dbexcpException
    {
        File ctlFile = getCtlFile();
        File tmpFile = getTmpFile();
        try
        {
            FileOutputStream out = filePrivilegedAccess.createOutputStream(tmpFile);
            try
            {
                // options is loaded here: both callers call getOptions first.
                options.store(out, null);
                out.flush();
                // Synced before the rename, so the file renamed over the old one already holds its
                // contents on disk.
                out.getFD().sync();
            }
            finally
            {
                out.close();
            }

            // the rename replaces the old file in one step where the platform allows it
            if (!filePrivilegedAccess.renameTo(tmpFile, ctlFile))
            {
                // Used where the rename cannot replace an existing file. Between this delete and
                // the rename only the .ctl.tmp file holds the contents.
                filePrivilegedAccess.delete(ctlFile);
                if (!filePrivilegedAccess.renameTo(tmpFile, ctlFile))
                {
                    throw new IOException("cannot rename " + tmpFile + " to " + ctlFile);
                }
            }
        }
        catch (IOException e)
        {
            throw new dbexcpException(25419, e.getMessage());
        }
    }

    private File getCtlFile()
    {
        // The name is lower-cased, so MyDb and MYDB use the same mydb.ctl.
        return fileGenericFile.constructFile(db.getDatabaseName().toLowerCase(), ".ctl", getHome());
    }

    private File getTmpFile()
    {
        return fileGenericFile.constructFile(db.getDatabaseName().toLowerCase(), ".ctl.tmp",
            getHome());
    }

    private String getHome()
    {
        return db.getDbProps().getStrValue("database.home");
    }
}
