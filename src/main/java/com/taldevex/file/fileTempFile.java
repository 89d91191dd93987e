package com.taldevex.file;

import com.taldevex.dbexcp.dbexcpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Temporary file of the database, and helpers to name and open temporary files.
public class fileTempFile
{
    public fileTempFile(File directory, String key) throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static File constructTempFile(String prefix, String home) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public static FileOutputStream createFileOutputStream(File file) throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
