package com.taldevex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

// Input stream of the bytes of the characters of a reader, in the given encoding.
public class utilInputStreamFromReader extends InputStream
{
    private Reader reader;
    private String encoding;
    // Maximum number of characters taken from the reader; -1 for no limit.
    private int charsReadLimit = -1;
    // Number of characters taken from the reader so far.
    private int charsRead = 0;
    // Encoded bytes of the last characters taken, not yet returned.
    private byte[] pending = new byte[0];
    private int pendingPosition = 0;
    private boolean endOfReader = false;

    public utilInputStreamFromReader(Reader reader, String encoding) throws UnsupportedEncodingException
    {
        // fails at once on an unknown encoding
        "".getBytes(encoding);
        this.reader = reader;
        this.encoding = encoding;
    }

    // Limits the number of characters read from the reader.
    public void setCharsReadLimit(int limit)
    {
        charsReadLimit = limit;
    }

    // Number of characters read so far.
    public int getLength()
    {
        return charsRead;
    }

    public int read() throws IOException
    {
        if (pendingPosition >= pending.length && !fill())
            return -1;
        return pending[pendingPosition++] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        int total = 0;
        // Unlike read(), this goes on filling until len bytes are copied or the reader and limit
        // are used up.
        while (total < len)
        {
            if (pendingPosition >= pending.length && !fill())
                break;
            int n = Math.min(len - total, pending.length - pendingPosition);
            System.arraycopy(pending, pendingPosition, b, off + total, n);
            pendingPosition += n;
            total += n;
        }
        // -1 comes only when no byte at all could be given.
        return (total == 0) ? -1 : total;
    }

    public int available() throws IOException
    {
        // Only the bytes already encoded are counted; 0 does not mean the end.
        return pending.length - pendingPosition;
    }

    public void close() throws IOException
    {
        reader.close();
    }

    // Encodes the next characters of the reader into the pending bytes; false at the end of
    // the reader or of the character limit. A surrogate pair is taken whole.
    private boolean fill() throws IOException
    {
        if (endOfReader)
            return false;
        char[] chars = new char[256];
        // One slot is kept free for the low half of a surrogate pair.
        int room = chars.length - 1;
        if (charsReadLimit >= 0)
            room = Math.min(room, charsReadLimit - charsRead);
        if (room <= 0)
        {
            // The end is final: endOfReader stays true, so raising the limit later reads nothing
            // more.
            endOfReader = true;
            return false;
        }
        int n = reader.read(chars, 0, room);
        if (n <= 0)
        {
            endOfReader = true;
            return false;
        }
        // A high surrogate at the end of a chunk pulls in one more character, so the pair is
        // encoded together. charsRead can then go one past the limit.
        if (Character.isHighSurrogate(chars[n - 1]))
        {
            int low = reader.read();
            if (low >= 0)
                chars[n++] = (char) low;
        }
        charsRead += n;
        // Each chunk is encoded on its own; the surrogate handling above keeps a pair from being
        // split between chunks.
        pending = new String(chars, 0, n).getBytes(encoding);
        pendingPosition = 0;
        // A chunk that encodes to no bytes is skipped by filling again.
        return pending.length > 0 || fill();
    }
}
