package com.taldevex.dpage;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;

// Page zero of a database file: database version, file page size, create state and expiry.
//
// Layout after the 16-byte core header:
//   offset 16  int   database version
//   offset 20  int   page size of the file in K
//   offset 24  int   1 while the database create is in progress, else 0
//   offset 28  long  expiration date in milliseconds, 0 when none
//   offset 36  int   last log file number of the old log format (0 when none)
// Page zero is never logged; its changes reach the disk through cacheManager.forceWrite.
public class dpagePageZero extends cacheCorePage
{
    /**
     * Each int takes four bytes and the long eight, so the long at 28 ends where the field at 36
     * starts, and the fields end at byte 40.
     */
    private static final int dbVersionOffset = 16;
    private static final int filePageSizeOffset = 20;
    private static final int dbCreateInProgressOffset = 24;
    private static final int expirationDateOffset = 28;
    private static final int logEncryptedOffset = 36;

    private int dbVersion;
    private int filePageSize;
    private int dbCreateInProgress;
    private long expirationDate;
    private int logEncrypted;

    public dpagePageZero(int pageId) throws dbexcpException
    {
        super(pageId);
    }

    public int getDbVersion()
    {
        return dbVersion;
    }

    public void putDbVersion(int dbVersion) throws dbexcpException
    {
        // The put methods change only the field, and the bytes change on synchronizeDataBlock with
        // code 1.
        this.dbVersion = dbVersion;
    }

    public int getFilePageSize()
    {
        return filePageSize;
    }

    public void putFilePageSize(int pageSizeInK) throws dbexcpException
    {
        this.filePageSize = pageSizeInK;
    }

    public int getDbCreateInProgress()
    {
        return dbCreateInProgress;
    }

    public void putDbCreateInProgress(int inProgress) throws dbexcpException
    {
        this.dbCreateInProgress = inProgress;
    }

    public long getExpirationDate()
    {
        return expirationDate;
    }

    public void putExpirationDate(long expirationDate) throws dbexcpException
    {
        this.expirationDate = expirationDate;
    }

    public int getLogEncrypted()
    {
        return logEncrypted;
    }

    // Read (0), write (1) or start as new (2) the page zero fields.
    public void synchronizeDataBlock(int accessCode) throws dbexcpException
    {
        // The superclass handles the access code first, and the fields below then read from or
        // write to the array from getBytes.
        super.synchronizeDataBlock(accessCode);

        byte[] data = getBytes();
        switch (accessCode)
        {
            case 0:
                dbVersion = getInt(data, dbVersionOffset);
                filePageSize = getInt(data, filePageSizeOffset);
                dbCreateInProgress = getInt(data, dbCreateInProgressOffset);
                expirationDate = getLong(data, expirationDateOffset);
                logEncrypted = getInt(data, logEncryptedOffset);
                break;

            case 1:
                putInt(data, dbVersionOffset, dbVersion);
                putInt(data, filePageSizeOffset, filePageSize);
                putInt(data, dbCreateInProgressOffset, dbCreateInProgress);
                putLong(data, expirationDateOffset, expirationDate);
                putInt(data, logEncryptedOffset, logEncrypted);
                break;

            // Code 2 clears every field to zero, including the expiration date, which then means
            // none.
            case 2:
                dbVersion = 0;
                filePageSize = 0;
                dbCreateInProgress = 0;
                expirationDate = 0;
                logEncrypted = 0;
                break;

            // Any other code leaves the fields as they are.
            default:
                break;
        }
    }

    public String toString()
    {
        // The expiration date and the field at offset 36 are left out.
        return "\tpage zero:" + getPageId() + "\tversion:" + dbVersion
            + "\tpage size K:" + filePageSize + "\tcreating:" + dbCreateInProgress;
    }
}
