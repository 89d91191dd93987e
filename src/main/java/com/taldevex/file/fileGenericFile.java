package com.taldevex.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// A random access file of the database that remembers its File.
public class fileGenericFile extends RandomAccessFile
{
    /**
     * Kept because RandomAccessFile does not expose the File it was opened on.
     */
    private File file;

    public fileGenericFile(File file, String mode) throws IOException
    {
        super(file, mode);
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    // the file of the given name and suffix in the home directory
    public static File constructFile(String name, String suffix, String home)
    {
        // The suffix is appended directly; e.g. "db" and ".log" give "db.log".
        return new File(getHomeDir(home), name + suffix);
    }

    // the home directory; none given is the current directory
    public static File getHomeDir(String home)
    {
        return new File(home == null ? "." : home);
    }
}
