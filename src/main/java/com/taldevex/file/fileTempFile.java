package com.taldevex.file;

import com.taldevex.dbexcp.dbexcpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Temporary file of the database, and helpers to name and open temporary files.
public class fileTempFile
{
    // Suffix of every temporary file.
    private static final String tempSuffix = ".tmp";

    private File file;

    /**
     * Creates a new empty temporary file in the directory, its name starting with the key. The
     * file is removed when the virtual machine exits.
     */
    public fileTempFile(File directory, String key) throws IOException
    {
        // createTempFile adds a unique part between prefix and suffix, so the same key can be
        // reused.
        file = File.createTempFile(tempPrefix(key), tempSuffix, directory);
        // Removal on exit happens only on normal VM termination; delete() removes the file sooner.
        file.deleteOnExit();
    }

    public File getFile()
    {
        return file;
    }

    // Removes the file now.
    public boolean delete()
    {
        // False when the file could not be removed or was already gone.
        return file.delete();
    }

    /**
     * Creates a new empty temporary file in the home directory (null is the current directory)
     * and returns it. The file is removed when the virtual machine exits.
     */
    public static File constructTempFile(String prefix, String home) throws dbexcpException
    {
        try
        {
            File file = File.createTempFile(tempPrefix(prefix), tempSuffix,
                fileGenericFile.getHomeDir(home));
            file.deleteOnExit();
            return file;
        }
        catch (IOException e)
        {
            // I/O failures become database error 25419 carrying the system message.
            throw new dbexcpException(25419, e.getMessage());
        }
    }

    public static FileOutputStream createFileOutputStream(File file) throws IOException
    {
        return filePrivilegedAccess.createOutputStream(file);
    }

    // File.createTempFile wants a prefix of at least three characters.
    private static String tempPrefix(String prefix)
    {
        if (prefix == null)
        {
            prefix = "";
        }
        // Pads short prefixes; e.g. "ab" becomes "ab_" and null becomes "___".
        while (prefix.length() < 3)
        {
            prefix = prefix + "_";
        }
        return prefix;
    }
}
