package com.taldevex.net;

import java.io.IOException;
import java.io.Reader;

// Character stream of a given length, sent to or received from the server.
public class netLengthedReader extends Reader
{
    private Reader in;
    private int length;

    public netLengthedReader(Reader in, int length)
    {
        this.in = in;
        this.length = length;
    }

    public int read(char[] buffer, int offset, int count) throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void close() throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
