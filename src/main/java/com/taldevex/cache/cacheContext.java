package com.taldevex.cache;

import java.io.File;
import java.io.IOException;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.filePrivilegedAccess;

// Mediator between the cache of one database and its database files.
//
// A page id names its file by the bits above the page number (fileIdMap.getFileKey). File key 0
// is the main file "<database>.dbn"; any other key k is the file "<database in lower case>$k.dbn"
// in the same directory. The methods taking a fileno accept any page id of the file.
public class cacheContext
{
    private database db;
    private fileDatabaseFile databaseFile;

    // The open files other than the main one, by file key.
    private collxnIntToObjHashtable otherFiles = new collxnIntToObjHashtable();

    public cacheContext(database db)
    {
        this.db = db;
    }

    // Sets the main database file (file key 0).
    public void setDatabase(fileDatabaseFile databaseFile)
    {
        this.databaseFile = databaseFile;
    }

    public fileDatabaseFile getDatabase()
    {
        return databaseFile;
    }

    public String getDatabaseName()
    {
        return db.getDatabaseName();
    }

    // The name, without directory and suffix, of the file holding the page id.
    public String getDatabaseFileName(int fileno)
    {
        int key = fileIdMap.getFileKey(fileno);
        if (key == 0)
        {
            return getDatabaseName();
        }
        // Only the extra files use the lower-case name. For example, database "Sales" with key 3
        // gives "sales$3", and key 0 gives "Sales".
        return getDatabaseName().toLowerCase() + "$" + key;
    }

    /**
     * Absolute paths of the database files: the main file and every file of the page-size
     * catalog that exists.
     */
    public collxnVector getDatabaseFileNames() throws dbexcpException
    {
        collxnVector names = new collxnVector();
        // Every file of the database lives in this one directory.
        String home = db.getDbProps().getStrValue("database.home");

        names.addElement(fileDatabaseFile.constructDatabaseFile(getDatabaseName(), home)
            .getAbsolutePath());

        fileIdMapManager idMapManager = db.getFileIdMapManager();
        if (idMapManager == null)
        {
            // Without a page-size catalog, only the main file is listed.
            return names;
        }

        collxnIEnumerator maps = idMapManager.getAllFileIdMaps();
        while (maps.hasMoreElements())
        {
            fileIdMap map = (fileIdMap) maps.nextElement();
            // Page 0 of each map carries that map's file key. Maps on key 0 share the main file,
            // which is already listed.
            int pageId = map.constructPSGroupPageIdFor(0);
            if (fileIdMap.getFileKey(pageId) == 0)
            {
                continue;
            }

            File file = fileDatabaseFile.constructDatabaseFile(getDatabaseFileName(pageId), home);
            try
            {
                // A catalogued file that has not been created yet is left out.
                if (filePrivilegedAccess.exists(file))
                {
                    names.addElement(file.getAbsolutePath());
                }
            }
            catch (IOException e)
            {
                throw new dbexcpException(50001, e.toString());
            }
        }
        return names;
    }

    // The open file holding the page id, or null when it is not open yet.
    public fileDatabaseFile getDatabaseFile(int fileno) throws dbexcpException
    {
        int key = fileIdMap.getFileKey(fileno);
        if (key == 0)
        {
            return databaseFile;
        }
        // Null until setDatabaseFile records the file for this key.
        return (fileDatabaseFile) otherFiles.get(key);
    }

    // Records the open file holding the page id.
    public void setDatabaseFile(fileDatabaseFile file, int fileno)
    {
        int key = fileIdMap.getFileKey(fileno);
        if (key == 0)
        {
            databaseFile = file;
        }
        else
        {
            otherFiles.put(key, file);
        }
    }

    // Forces the pages written so far to the device, for every open file.
    public void syncDataPages() throws dbexcpException
    {
        if (databaseFile != null)
        {
            databaseFile.sync();
        }

        // Only open files are synced; this does not open a file.
        collxnIEnumerator files = otherFiles.elements();
        while (files.hasMoreElements())
        {
            ((fileDatabaseFile) files.nextElement()).sync();
        }
    }

    // Closes every open file; the context then holds none.
    public void closeDatabaseFiles() throws dbexcpException
    {
        // A failing close does not stop the others. The last failure is reported once every file
        // has been tried.
        IOException failure = null;

        if (databaseFile != null)
        {
            try
            {
                databaseFile.close();
            }
            catch (IOException e)
            {
                failure = e;
            }
            // Cleared even when the close failed, so a later call does not close it again.
            databaseFile = null;
        }

        collxnIEnumerator files = otherFiles.elements();
        while (files.hasMoreElements())
        {
            try
            {
                ((fileDatabaseFile) files.nextElement()).close();
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        // Cleared even after a failure, for the same reason.
        otherFiles.clear();

        if (failure != null)
        {
            throw new dbexcpException(50001, failure.toString());
        }
    }
}
