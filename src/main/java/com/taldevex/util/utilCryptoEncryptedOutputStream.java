package com.taldevex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import com.taldevex.crypto.cryptoBlockCipher;

// Output stream encrypting, block by block, what it writes to another stream. What is written
// goes out in frames, at each flush or when the buffer is full: the count of bytes (4 bytes,
// plain), then the bytes encrypted, the last block padded.
public class utilCryptoEncryptedOutputStream extends OutputStream
{
    private cryptoBlockCipher cipher;
    private OutputStream out;
    private byte[] buffer;
    private int count = 0;

    public utilCryptoEncryptedOutputStream(cryptoBlockCipher cipher, OutputStream out)
    {
        this.cipher = cipher;
        this.out = out;
        // The buffer holds 512 whole blocks, so a full buffer needs no padding.
        buffer = new byte[cipher.getBlockSize() * 512];
    }

    public void write(int b) throws IOException
    {
        // A full buffer goes out as a frame before the new byte is stored.
        if (count == buffer.length)
        {
            writeFrame();
        }
        buffer[count++] = (byte) b;
    }

    public void flush() throws IOException
    {
        writeFrame();
        out.flush();
    }

    public void close() throws IOException
    {
        flush();
        out.close();
    }

    private void writeFrame() throws IOException
    {
        // Nothing is buffered, so no frame is written; the reader never meets a zero-length frame.
        if (count == 0)
        {
            return;
        }
        int size = cipher.getBlockSize();
        // 4 length bytes plus the count rounded up to blocks; 260 bytes with 16-byte blocks make a
        // 276-byte frame.
        byte[] frame = new byte[4 + (count + size - 1) / size * size];
        frame[0] = (byte) (count >>> 24);
        frame[1] = (byte) (count >>> 16);
        frame[2] = (byte) (count >>> 8);
        frame[3] = (byte) count;
        // The padding of the last block is zeros, not bytes left over from an earlier frame.
        Arrays.fill(buffer, count, buffer.length, (byte) 0);
        // i runs over the encrypted part, which starts after the 4 length bytes.
        for (int i = 0; i + 4 < frame.length; i += size)
        {
            cipher.encrypt(buffer, i, frame, 4 + i);
        }
        out.write(frame);
        count = 0;
    }
}
