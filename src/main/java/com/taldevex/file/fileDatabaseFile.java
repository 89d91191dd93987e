/*
 * Stores fixed-size database pages in one file, optionally encrypting each page block by block
 * with a cipher chosen from the database properties. The constructor opens the file through the
 * parent class, picks the cipher and works out how many cipher blocks make up one page. writePage
 * and readPage each call seekPage to place the file pointer at the page's offset, then write or
 * read one whole page, passing it through the cipher when one is set. sync forces the written
 * pages down to the storage device.
 */
package com.taldevex.file;

import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.crypto.cryptoBlockCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.session.sessionManager;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class fileDatabaseFile extends fileGenericFile implements cacheConstants
{
    /**
     * Stays null when encryption is excluded, when crypto.databaseEnabled is false, or when
     * getCipherFromName yields null for the configured algorithm; while it is null, pages go to
     * and come from disk unchanged.
     */
    cryptoBlockCipher cipher;
    int blocksPerPage;

    private boolean encryptionAllowed = true;

    public fileDatabaseFile
    (
        File dbFile, int PageSizeInK, String mode, database db
    ) throws IOException
    {
        // this will open the file
        super(dbFile, mode);

        cipher = null;
        blocksPerPage = 0;

        // turn off encryption if excluded
        encryptionAllowed =
        ! (excludeList.getExcludeList().isClassExcluded("encryption"));

        if(encryptionAllowed)
        {
            if(db.getDbProps().getBooleanValue("crypto.databaseEnabled"))
            {
                String key = db.getDbProps().getStrValue("crypto.databaseKey");
                cipher = cryptoUtils.getCipherFromName
                          (
                              db.getDbProps().getStrValue("crypto.databaseAlgorithm"),
                              key
                          );
            }

            if(cipher != null)
            {
                // Each cipher block is encrypted on its own, so the page must split into whole
                // blocks; PageSizeInK 4 with a 16-byte block gives 4096 % 16 = 0 and passes, while
                // a block size that does not divide 4096 stops the open with an IOException.
                if(PageSizeInK * 1024 % cipher.getBlockSize() != 0)
                {
                    String msg =
                        "the page size is not an even multiple of the cipher block size";
                    System.out.println(msg);
                    sessionManager.getSessionManager().printErrorInfo(db, msg);
                    throw new IOException(msg);
                }

                // For the same example, 4096 / 16 gives 256 blocks per page.
                blocksPerPage =  PageSizeInK * 1024 / cipher.getBlockSize();
            }
        }
    }

    /**
     * Synchronized so that one page's seek and write cannot interleave with another thread moving
     * the shared file pointer.
     */
    public synchronized void writePage(cacheCorePage page)
    throws IOException, dbexcpException
    {

        page.synchronizeDataBlock(1);
        long len_ = length();
        if( (((long)(page.getPageId() & 0xfffff)
               * page.getPageSize()) - len_)
            > 0)
        {
        }

        // position to the proper offset
        seekPage(page);

        if (cipher != null)
        {
            byte[] buffer = page.getBytes();
            // Ciphertext goes into a separate array, so the page's own bytes stay plaintext in
            // memory after the write.
            byte[] encrypted = new byte[buffer.length];

            // encrypt the page block by block
            for (int b=0; b < blocksPerPage; b++)
            {
                // Block b covers bytes b * blockSize up to the next block, and input and output
                // use the same offset; with a 16-byte cipher, block 2 is bytes 32 to 47.
                cipher.encrypt
                    (buffer, (b * cipher.getBlockSize()), encrypted,
                     (b * cipher.getBlockSize()));
            }

            // write a page (encrypted buffer)
            write(encrypted);
        }
        else
        {
            // write a page (buffer as it currently is, unencrypted)
            write(page.getBytes());
        }
    }

    public synchronized void readPage(cacheCorePage page)
        throws IOException, EOFException, dbexcpException
    {
        // set the right offset
        seekPage(page);

        if (cipher != null)
        {
            // The whole page is read into a scratch array first and then decrypted block by block
            // into the array returned by page.getBytes().
            byte[] buffer = page.getBytes();
            byte[] encrypted = new byte[buffer.length];

            // read fully from the file
            readFully(encrypted);

            // decrypt file data (page) into caller's mem, block by block
            for (int b=0; b < blocksPerPage; b++)
            {
                cipher.decrypt
                    (encrypted, (b * cipher.getBlockSize()), buffer,
                     (b * cipher.getBlockSize()));
            }
        }
        else
        {
            // read fully into caller's memory
            readFully(page.getBytes());
        }
        page.synchronizeDataBlock(0);
    }

    protected void seekPage(cacheCorePage p) throws IOException
    {
        // The mask keeps the low 20 bits of the page id, and that index times the page size gives
        // the byte offset; a masked id of 3 with a page size of 4096 starts at byte 12288. The
        // long cast keeps large offsets from overflowing int.
        long offset = ((long)(p.getPageId() & 0xfffff) * p.m_pageSize);
        if (getFilePointer() != offset)
            // position pointer
            seek(offset);
    }

    public static File constructDatabaseFile(String database, int id,
                                             String mode)
    {
        StringBuffer buf = new StringBuffer();
        // Joins the database name and the id with "$", so database "sales" with id 2 becomes
        // "sales$2" before it is passed to constructFile along with ".dbn".
        buf.append(database).append("$").append(Integer.toString(id));
        return constructDatabaseFile(buf.toString(), mode);
    }

    public static File constructDatabaseFile(String database, String mode)
    {
        return fileGenericFile.constructFile(database, ".dbn", mode);
    }

    public void sync() throws dbexcpException
    {
        try
        {
            // Any failure from getting the descriptor or syncing it is rethrown as a
            // dbexcpException carrying the exception's text.
            getFD().sync();
        }
        catch(Exception e)
        {
            throw new dbexcpException(60000,
                                      e.toString());
        }

    }



}
