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

    // Reads up to count characters, and no more than length in all.
    public int read(char[] buffer, int offset, int count) throws IOException
    {
        if (length <= 0)
        {
            return -1;
        }
        // The count is capped by the remaining length, so no character past length is taken from
        // in.
        int read = in.read(buffer, offset, Math.min(count, length));
        // A reply of -1 or 0 from in leaves length unchanged.
        if (read > 0)
        {
            length -= read;
        }
        return read;
    }

    /**
     * Closing also closes the underlying reader.
     */
    public void close() throws IOException
    {
        in.close();
    }
}
