package com.taldevex.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Input stream that reads back a temporary file.
public class fileTempFileInputStream extends InputStream
{
    /**
     * Opened in the constructor and closed only by close(); every method forwards to it.
     */
    private FileInputStream in;

    public fileTempFileInputStream(fileTempFile tempFile) throws IOException
    {
        in = new FileInputStream(tempFile.getFile());
    }

    public int read() throws IOException
    {
        return in.read();
    }

    /**
     * Forwarded so bulk reads skip InputStream's byte-by-byte default.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        return in.read(b, off, len);
    }

    public long skip(long n) throws IOException
    {
        return in.skip(n);
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public void close() throws IOException
    {
        in.close();
    }
}
