package com.taldevex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

// Input stream of the bytes of the characters of a reader, in the given encoding.
public class utilInputStreamFromReader extends InputStream
{
    public utilInputStreamFromReader(Reader reader, String encoding) throws UnsupportedEncodingException
    {
        throw new UnsupportedOperationException("gap");
    }

    // Limits the number of characters read from the reader.
    public void setCharsReadLimit(int limit)
    {
        throw new UnsupportedOperationException("gap");
    }

    // Number of characters read so far.
    public int getLength()
    {
        throw new UnsupportedOperationException("gap");
    }

    public int read() throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
