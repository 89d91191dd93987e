package com.taldevex.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.taldevex.crypto.cryptoBlockCipher;

// Input stream decrypting, block by block, what it reads from another stream, in the frames
// that utilCryptoEncryptedOutputStream writes.
public class utilCryptoEncryptedInputStream extends InputStream
{
    private cryptoBlockCipher cipher;
    private DataInputStream in;
    private byte[] frame = new byte[0];
    private int count = 0;
    private int position = 0;

    public utilCryptoEncryptedInputStream(cryptoBlockCipher cipher, InputStream in)
    {
        this.cipher = cipher;
        this.in = new DataInputStream(in);
    }

    public int read() throws IOException
    {
        // Once a frame is used up the next one is read. -1 comes only when the stream ends at a
        // frame boundary.
        if (position == count && !readFrame())
        {
            return -1;
        }
        return frame[position++] & 0xff;
    }

    public int read(byte[] b, int offset, int length) throws IOException
    {
        if (length == 0)
        {
            return 0;
        }
        if (position == count && !readFrame())
        {
            return -1;
        }
        // At most the rest of the current frame is returned, so a call may give fewer bytes than
        // asked for.
        int n = Math.min(length, count - position);
        System.arraycopy(frame, position, b, offset, n);
        position += n;
        return n;
    }

    public void close() throws IOException
    {
        in.close();
    }

    // Reads and decrypts the next frame; false at the end of the stream.
    private boolean readFrame() throws IOException
    {
        // Only a missing first byte means end of stream. A frame cut short raises EOFException
        // from DataInputStream.
        int first = in.read();
        if (first < 0)
        {
            return false;
        }
        // The four plain length bytes are big-endian; 00 00 01 04 gives 260.
        count = (first << 24) | (in.readUnsignedByte() << 16) | (in.readUnsignedShort());
        int size = cipher.getBlockSize();
        // The encrypted part is rounded up to whole blocks; 260 bytes with 16-byte blocks read
        // 272. The padding is decrypted but never returned, since reads stop at count.
        byte[] encrypted = new byte[(count + size - 1) / size * size];
        in.readFully(encrypted);
        frame = new byte[encrypted.length];
        for (int i = 0; i < encrypted.length; i += size)
        {
            cipher.decrypt(encrypted, i, frame, i);
        }
        position = 0;
        return true;
    }
}
