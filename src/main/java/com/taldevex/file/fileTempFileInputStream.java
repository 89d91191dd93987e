package com.taldevex.file;

import java.io.IOException;
import java.io.InputStream;

// Input stream that reads back a temporary file.
public class fileTempFileInputStream extends InputStream
{
    public fileTempFileInputStream(fileTempFile tempFile) throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }

    public int read() throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
