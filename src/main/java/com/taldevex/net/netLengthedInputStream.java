package com.taldevex.net;

import java.io.IOException;
import java.io.InputStream;

// Stream of a given length, sent to or received from the server.
public class netLengthedInputStream extends InputStream
{
    private InputStream in;
    private int length;

    public netLengthedInputStream(InputStream in, int length)
    {
        this.in = in;
        this.length = length;
    }

    public int read() throws IOException
    {
        throw new UnsupportedOperationException("gap");
    }
}
