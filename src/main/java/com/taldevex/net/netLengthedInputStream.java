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

    // The next byte; -1 once length bytes are read.
    public int read() throws IOException
    {
        // Past length nothing is read from in, so the bytes that follow stay there for the next
        // reader.
        if (length <= 0)
        {
            return -1;
        }
        // length counts down even when in has already ended, and then in's -1 is passed on.
        length--;
        return in.read();
    }
}
